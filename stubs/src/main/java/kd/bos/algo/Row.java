/* Stand-in for the host platform's Row: one row of a DataSet, read by column name. */
package kd.bos.algo;

import java.util.List;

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
}
