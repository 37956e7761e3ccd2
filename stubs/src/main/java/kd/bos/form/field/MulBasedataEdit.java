/* Stand-in for the host platform's MulBasedataEdit: a multi-select basedata field. */
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(IFormView view, String key, String target) {
        super(view, key, target);
    }
}
