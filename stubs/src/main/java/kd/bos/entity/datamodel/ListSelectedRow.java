/* Stand-in for the host platform's ListSelectedRow: a selected list row. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object entryPrimaryKeyValue;

    public ListSelectedRow(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
}
