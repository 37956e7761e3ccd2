/* Stand-in for the host platform's BillList: the list control and its current row. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final ListSelectedRow currentRow;

    public BillList(IListView view, String key, ListSelectedRow currentRow) {
        super(view, key);
        this.currentRow = currentRow;
    }

    public String getBillFormId() {
        return ((IListView) view).getBillFormId();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }
}
