/* Stand-in for the host platform's SelectRowsEventListener: told of row selections on a grid. */
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
    void selectRows(SelectRowsEvent evt);
}
