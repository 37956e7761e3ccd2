/* Stand-in for the host platform's list view interface: the listed entity, reload and the filter panel's values. */
package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    void refresh();

    /** The filter panel's current values by column field name, e.g. "curorg.id" -> ["10"]. */
    Map<String, List<Object>> getFilterValues();
}
