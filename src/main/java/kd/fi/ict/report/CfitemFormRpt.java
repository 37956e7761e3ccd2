/*
 * Drives the intercompany cash-flow working-paper report. Rows with rowtype 1 are total rows:
 * processRowData blanks their descriptive columns and labels them, and packageData removes their
 * links. Clicking one of the eight period or year, in or out amount columns opens the
 * ict_relcfrecord list in a new tab. That list is filtered by the row's reconciliation scheme,
 * currency, organization pair and cash-flow item, plus either the exact period or a year-to-date
 * booked-date range. The assgrp column is shown only when the showassist filter option is set.
 */
package kd.fi.ict.report;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 集团内部交易现金流量底稿
 */
public class CfitemFormRpt extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);

        Toolbar bar = this.getControl("toolbarap");
        bar.addItemClickListener(this);
        final ReportList control = this.getControl("reportlistap");
        // This listener finds the clicked row through the event's row index, then drills down only
        // for the eight link fields.
        control.addHyperClickListener(evt -> {
            int rowIndex = evt.getRowIndex();
            DynamicObject rowData = control.getReportModel().getRowData(rowIndex);
            String name = evt.getFieldName();
            if (linkFields().contains(name)) {
                String billType = "ict_relcfrecord";
                showBillEditForm(rowData, billType, name);
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // The comparison is with the string "1", while processRowData compares the same column as
        // a long.
        if (e.getRowData().get("rowtype").equals("1")) {
            e.getNoLinkKey().addAll(linkFields());
        }
    }

    /**
     * 超链接点击事件
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        event.getFieldName();
    }

    /**
     * 现金流量穿透
     * @param rowData 行数据
     * @param sourceBillTypeId 单据ID
     * @param name 字段名
     */
    private void showBillEditForm(DynamicObject rowData, String sourceBillTypeId, String name) {
        // Total rows are skipped here as well, in addition to having their links removed in
        // packageData.
        if (rowData.getString("rowtype").equals("1")) {
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(sourceBillTypeId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setShowFilter(false);
        showParameter.setShowQuickFilter(false);
        //对账方案
        QFilter filter = new QFilter("reconscheme", "=", rowData.getLong("reconscheme.id"));
        //币别
        filter.and(new QFilter("currency", "=", rowData.getLong("currency.id")));
        QFilter ownQfilter = null;
        QFilter oppQfilter = null;
        QFilter cfitemQfilter = null;
        QFilter periodQfilter = null;
        //期间
        DynamicObject periodDyn = rowData.getDynamicObject("period");
        Date enddate = periodDyn.getDate("enddate");
        String year = periodDyn.getString("periodyear");
        long periodId = periodDyn.getLong("id");
        //本方
        if (ownFields().contains(name)) {
            // For own-side columns the row's own organization is the record's org and the opposing
            // one its oporg; the opposite-side branch swaps them, so the list shows records from
            // the clicked side.
            showParameter.getCustomParams().put("ownOrg", rowData.getLong("ownorg.id"));
            ownQfilter = new QFilter("org", "=", rowData.getLong("ownorg.id"));
            oppQfilter = new QFilter("oporg", "=", rowData.getLong("opporg.id"));
            cfitemQfilter = new QFilter("cashflowitem.masterid", "=", rowData.getLong("owncfitem.id"));
            if ("ownperiodin".equals(name) || "ownperiodout".equals(name)) {
                // Period columns match the record's ori_period exactly to the row's period id.
                periodQfilter = new QFilter("ori_period", "=", periodId);
            }
            if ("ownyearin".equals(name) || "ownyearout".equals(name)) {
                // Year columns instead take booked dates from January 1 of periodyear up to and
                // including the period's end date, added to the base filter as a second condition.
                periodQfilter = new QFilter("bookeddate", ">=", getYearFirst(year));
                QFilter yearQfilter = new QFilter("bookeddate", "<=", enddate);
                //年累计：
                // 记账日期大于等于年初，小于等于期间结束日期
                filter.and(yearQfilter);
            }
        }
        //对方
        if (oppFields().contains(name)) {
            showParameter.getCustomParams().put("ownOrg", rowData.getLong("opporg.id"));
            // Same filters as the own side, with the two organizations and the cash-flow item
            // taken from the opposing columns.
            ownQfilter = new QFilter("org", "=", rowData.getLong("opporg.id"));
            oppQfilter = new QFilter("oporg", "=", rowData.getLong("ownorg.id"));
            cfitemQfilter = new QFilter("cashflowitem.masterid", "=", rowData.getLong("oppcfitem.id"));
            if ("oppperiodin".equals(name) || "oppperiodout".equals(name)) {
                periodQfilter = new QFilter("ori_period", "=", periodId);
            }
            if ("oppyearin".equals(name) || "oppyearout".equals(name)) {
                periodQfilter = new QFilter("bookeddate", ">=", getYearFirst(year));
                QFilter yearQfilter = new QFilter("bookeddate", "<=", enddate);
                //年累计：
                // 记账日期大于等于年初，小于等于期间结束日期
                filter.and(yearQfilter);
            }
        }
        //本方核算组织
        filter.and(ownQfilter);
        //对方核算组织
        filter.and(oppQfilter);
        //现金流量项目
        filter.and(cfitemQfilter);
        // 期间
        filter.and(periodQfilter);
        //过滤条件和账簿类型
        showParameter.getCustomParams().put("rptFilter", filter.toSerializedString());
        // The list receives the serialized filter under rptFilter and the report's booktype_id
        // under booktype; ownOrg is set by whichever side branch ran.
        showParameter.getCustomParams().put("booktype", this.getModel().getValue("booktype_id"));
        this.getView().showForm(showParameter);
    }

    /**
     * 添加需要增加穿透的字段
     */
    private List<String> linkFields() {
        return Arrays.asList(new String[]{"ownperiodin", "ownperiodout", "ownyearin", "ownyearout", "oppperiodin",
                "oppperiodout", "oppyearin", "oppyearout"});
    }

    /**
     * 本方穿透字段
     */
    private List<String> ownFields() {
        return Arrays.asList(new String[]{"ownperiodin", "ownperiodout", "ownyearin", "ownyearout"});
    }

    /**
     * 对方穿透字段
     */
    private List<String> oppFields() {
        return Arrays.asList(new String[]{"oppperiodin", "oppperiodout", "oppyearin", "oppyearout"});
    }

    /**
     * 一年中的第一天
     */
    private Date getYearFirst(String year) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so only the year stays set and the result is midnight on
        // January 1 in the default time zone; a non-numeric year makes parseInt throw
        // NumberFormatException.
        calendar.clear();
        // 设置年份
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        return calendar.getTime();
    }

    public void setMergeColums(List<String> columns) {
        // Adds the column keys to the caller's list instead of returning a new list.
        columns.add("period");
        columns.add("currencyname");
        columns.add("tips");
        columns.add("ownorg");
        columns.add("opporg");
    }

    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        List<AbstractReportColumn> columns = event.getColumns();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                ReportColumn col = (ReportColumn) column;
                String key = col.getFieldKey();
                // The assist-group column starts hidden and is shown only when the query filter's
                // showassist flag is true.
                if (key.equals("assgrp")) {
                    col.setHide(true);
                    if(getQueryParam().getFilter().getBoolean("showassist")){
                        col.setHide(false);
                    }
                }
            }

        }
    }

    public void processRowData(String gridId, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        // Every row first receives the period chosen in the filter; showBillEditForm later reads
        // it back as the row's period for drill-down.
        DynamicObject period = getQueryParam().getFilter().getDynamicObject("periodfield");
        String tips = ResManager.loadKDString("合计", "AccReconciliationFormRpt_1", "fi-ict-formplugin", new Object[0]);
        for (DynamicObject row : rowData) {
            row.set("period", period);
            // Total rows lose their scheme, organizations, cash-flow item and currency and show
            // the localized total label in tips. Other rows show the scheme name in tips, copy the
            // currency name, and blank the cross-period and cross-year difference columns.
            if (row.getLong("rowtype") == 1) {
                row.set("period", null);
                row.set("reconscheme", null);
                row.set("ownorg", null);
                row.set("opporg", null);
                row.set("owncfitemnumber", null);
                row.set("owncfitem", null);
                row.set("currencyname", null);
                row.set("tips", tips);
            } else {
                row.set("tips", row.get("reconscheme.name"));
                row.set("currencyname", row.get("currency.name"));
                // 跨期差异
                row.set("perioddiff", null);
                // 跨年差异
                row.set("yeardiff", null);
            }
        }
    }

}
