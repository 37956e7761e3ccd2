/* Stand-in for the host platform's Toolbar: item clicks go to its listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(IFormView view, String key) {
        super(view, key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** Stand-in: the user clicks a toolbar item. */
    public void click(String itemKey) {
        ItemClickEvent e = new ItemClickEvent(this, itemKey);
        listeners.forEach(l -> l.itemClick(e));
    }
}
