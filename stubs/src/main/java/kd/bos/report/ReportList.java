/* Stand-in for the host platform's ReportList: the report's rows, their selection, columns and link clicks. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Metadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<List<String>> noLinkKeys = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private boolean selectAll;
    private int[] selectedRows = {};

    public ReportList(IFormView view, String key) {
        super(view, key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public ReportModel getReportModel() {
        return new ReportModel();
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public void setSelectedAll(Boolean selectAll) {
        this.selectAll = selectAll;
    }

    /** Stand-in: the user selects rows, which ends select-all. */
    public void selectRows(int... rows) {
        selectedRows = rows.clone();
        selectAll = false;
    }

    /**
     * Stand-in: the report's query gives these rows. They become objects of the metadata "columns", then
     * processRowData, afterCreateColumn and packageData (per row) fire.
     */
    public void loadRows(List<Map<String, Object>> data) {
        ReportView report = (ReportView) view;
        JSONObject columnTypes = Metadata.form(report.getEntityId()).getJSONObject("columns");
        rows = new DynamicObjectCollection(Metadata.type(getKey(), columnTypes));
        data.forEach(values -> {
            DynamicObject row = rows.addNew();
            values.forEach(row::set);
        });
        report.fire(AbstractReportFormPlugin.class, p -> p.processRowData(getKey(), rows, report.getQueryParam()));
        columns.clear();
        columnTypes.keySet().forEach(k -> columns.add(new ReportColumn(k)));
        CreateColumnEvent ce = new CreateColumnEvent(this, columns);
        report.fire(AbstractReportFormPlugin.class, p -> p.afterCreateColumn(ce));
        noLinkKeys.clear();
        for (DynamicObject row : rows) {
            PackageDataEvent pe = new PackageDataEvent(row);
            report.fire(AbstractReportFormPlugin.class, p -> p.packageData(pe));
            noLinkKeys.add(pe.getNoLinkKey());
        }
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** Stand-in: the user clicks a link cell of this row, which is no link where packageData said so. */
    public void hyperLinkClick(int rowIndex, String fieldName) {
        if (noLinkKeys.get(rowIndex).contains(fieldName)) {
            return;
        }
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex);
        listeners.forEach(l -> l.hyperLinkClick(e));
    }

    /** The report's rows. */
    public class ReportModel {
        public int getRowCount() {
            return rows.size();
        }

        public DynamicObject getRowData(int row) {
            return rows.get(row);
        }

        public DynamicObjectCollection getRowData(int start, int count, boolean includeMerged) {
            DynamicObjectCollection c = new DynamicObjectCollection(rows.getDynamicObjectType());
            c.addAll(rows.subList(start, Math.min(start + count, rows.size())));
            return c;
        }
    }

    /** The report's row selection. */
    public class EntryState {
        public boolean isSelectAllRows() {
            return selectAll;
        }

        public int[] getSelectedRows() {
            return selectedRows.clone();
        }
    }
}
