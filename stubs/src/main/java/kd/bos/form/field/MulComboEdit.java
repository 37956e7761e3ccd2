/* Stand-in for the host platform's MulComboEdit: a multi-select drop-down and its items. */
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class MulComboEdit extends Control {
    private List<ComboItem> comboItems;

    public MulComboEdit(IFormView view, String key) {
        super(view, key);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
