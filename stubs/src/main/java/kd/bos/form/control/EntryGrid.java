/* Stand-in for the host platform's EntryGrid: an entry's grid and its selected rows (one page, starting at 0). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class EntryGrid extends Control {
    private final List<SelectRowsEventListener> selectRowsListeners = new ArrayList<>();
    private int[] selectRows = {};

    public EntryGrid(IFormView view, String key) {
        super(view, key);
    }

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        selectRowsListeners.add(listener);
    }

    /** Stand-in: the user selects these rows, and the listeners hear of them and of those selected before. */
    public void selectRows(int... rows) {
        SelectRowsEvent e = new SelectRowsEvent(this, Arrays.stream(rows).boxed().toList(), Arrays.stream(selectRows).boxed().toList());
        selectRows = rows.clone();
        selectRowsListeners.forEach(l -> l.selectRows(e));
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public EntryData getEntryData() {
        return new EntryData();
    }

    /** The loaded page of the grid; the stand-in loads every row in one page. */
    public static class EntryData {
        public int getStartIndex() {
            return 0;
        }
    }
}
