/* Stand-in for the host platform's Row: one row of a DataSet, read by column name. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import host.Query;

public class Row {
    private final List<String> columns;
    private final Object[] values;

    Row(List<String> columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public Object get(String field) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(field)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("No column " + field + " in " + columns);
    }

    public Long getLong(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Number n ? n.longValue() : Long.valueOf(v.toString().trim());
    }

    public Integer getInteger(String field) {
        Long v = getLong(field);
        return v == null ? null : v.intValue();
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public Boolean getBoolean(String field) {
        Object v = get(field);
        return v == null ? null : v instanceof Boolean b ? b : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    public Date getDate(String field) {
        Object v = get(field);
        return v == null || v instanceof Date ? (Date) v : Query.date(v.toString());
    }
}
