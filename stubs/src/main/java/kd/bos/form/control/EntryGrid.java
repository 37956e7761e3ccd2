/* Stand-in for the host platform's EntryGrid: an entry's grid and its selected rows (one page, starting at 0). */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class EntryGrid extends Control {
    private int[] selectRows = {};

    public EntryGrid(IFormView view, String key) {
        super(view, key);
    }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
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
