/* Stand-in for the host platform's AmountEdit: an amount field. */
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class AmountEdit extends Control {
    public AmountEdit(IFormView view, String key) {
        super(view, key);
    }
}
