/* Stand-in for the host platform's BasedataEdit: a basedata field whose F7 picker lists rows of the target entity. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BasedataEdit extends Control {
    private final String target;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private ListShowParameter f7Parameter;

    public BasedataEdit(IFormView view, String key, String target) {
        super(view, key);
        this.target = target;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Stand-in: the user opens the picker; gives the ids of the target rows it offers. */
    public List<Object> openF7() {
        f7Parameter = new ListShowParameter();
        f7Parameter.setBillFormId(target);
        f7Parameter.getListFilterParameter().setQFilters(new ArrayList<>());
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, f7Parameter);
        listeners.forEach(l -> l.beforeF7Select(e));
        return QueryServiceHelper.queryPrimaryKeys(target,
                f7Parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0]), null, -1);
    }

    /** Stand-in: the parameter of the picker last opened. */
    public ListShowParameter getF7Parameter() {
        return f7Parameter;
    }
}
