/* Stand-in for the host platform's GroupbyDataSet: a DataSet grouped by columns (no aggregates used here). */
package kd.bos.algo;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] fields;

    GroupbyDataSet(DataSet source, String[] fields) {
        this.source = source;
        this.fields = fields;
    }

    /** One row per group, holding the group columns. */
    public DataSet finish() {
        return source.project(fields);
    }
}
