/* Stand-in for the host platform's Control: a keyed element of a view with a caption and click listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected final IFormView view;
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private LocaleString caption;

    public Control(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Stand-in: the user clicks the control. */
    public void click() {
        EventObject e = new EventObject(this);
        clickListeners.forEach(l -> l.click(e));
    }
}
