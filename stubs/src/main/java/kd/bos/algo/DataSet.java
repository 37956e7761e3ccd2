/* Stand-in for the host platform's DataSet: rows of named columns, read once by iteration. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * close has an empty body in this stub and frees nothing, while the platform's DataSet releases
 * the resources behind it when closed.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<String> columns;
    private final List<Object[]> rows;
    private int next;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** The rows of both, the other's read by this one's column names. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        for (Object[] r : other.rows) {
            all.add(columns.stream().map(c -> new Row(other.columns, r).get(c)).toArray());
        }
        return new DataSet(columns, all);
    }

    public DataSet distinct() {
        return project(columns.toArray(new String[0]));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** The distinct rows of the given columns. */
    DataSet project(String[] fields) {
        Map<List<Object>, Object[]> distinct = new LinkedHashMap<>();
        for (Object[] r : rows) {
            Row row = new Row(columns, r);
            Object[] p = Arrays.stream(fields).map(row::get).toArray();
            distinct.putIfAbsent(Arrays.asList(p), p);
        }
        return new DataSet(Arrays.asList(fields), new ArrayList<>(distinct.values()));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(columns, rows.get(next++));
    }

    @Override
    public void close() {
    }
}
