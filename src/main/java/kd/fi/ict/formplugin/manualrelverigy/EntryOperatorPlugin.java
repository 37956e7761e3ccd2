package kd.fi.ict.formplugin.manualrelverigy;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Second plug-in of the manual reconciliation form: rows selected on the own ("b_") or
 * counterparty ("d_") grid are ticked at their ticked amounts into that side's selection, and
 * deselected rows leave it, in the page cache entry that ManualReconciliationPlugin reads (org ids
 * swapped for the counterparty side).
 */
public class EntryOperatorPlugin extends AbstractFormPlugin implements SelectRowsEventListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.<EntryGrid>getControl("b_entryentity").addSelectRowsListener(this);
        this.<EntryGrid>getControl("d_entryentity").addSelectRowsListener(this);
    }

    @Override
    public void selectRows(SelectRowsEvent evt) {
        String prefix = ((EntryGrid) evt.getSource()).getKey().substring(0, 2);
        for (int row : evt.getOldRows()) {
            if (!evt.getNewRows().contains(row)) {
                ManualReconciliationPlugin.tickRow(this.getView(), prefix, row, false);
            }
        }
        for (int row : evt.getNewRows()) {
            ManualReconciliationPlugin.tickRow(this.getView(), prefix, row, true);
        }
    }
}
