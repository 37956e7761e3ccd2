/*
 * Tests the report opened by form id ict_cfitem_rpt, using the Host test machinery. load opens the
 * report, sets the booktype, periodfield and showassist filters, runs the query and replaces the
 * grid with one detail row and one total row. It keeps report and list in fields, so each test
 * calls load before the helpers assgrpHidden and open. drillDown seeds ict_relcfrecord records,
 * clicks amount links and opens the newest shown list through open, which keeps that list in
 * shown.
 */
package kd.fi.ict.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.DataStore;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.fi.ict.HostTestCase;

class CfitemFormRptTest extends HostTestCase {
    /**
     * Book type id used as the report filter and written into every seeded record; drillDown
     * expects it back as a custom param and a list filter.
     */
    private static final long MAIN = 237528347981256704L;
    private ReportView report;
    private ReportList list;
    /**
     * The list opened by the latest open call; drillDown reads its filter values from here.
     */
    private ListView shown;

    private void load(boolean assist) {
        report = Host.openReport("ict_cfitem_rpt");
        report.getModel().setValue("booktype", MAIN);
        report.getModel().setValue("periodfield", 302L);
        report.getModel().setValue("showassist", assist);
        assertTrue(report.query());
        list = report.getControl("reportlistap");
        // Detail row (rowtype "0") with non-null differences, so rows can check that they come
        // back null; a HashMap wrapper lets put be called on it.
        Map<String, Object> row = new HashMap<>(Map.of("rowtype", "0", "reconscheme", 601L, "currency", 1L, "ownorg", 101L,
                "opporg", 102L, "owncfitem", 700L, "oppcfitem", 702L, "owncfitemnumber", "CF01", "perioddiff", BigDecimal.ONE));
        row.put("yeardiff", BigDecimal.TEN);
        // The total copies every detail value, so the blank fields rows expects on it must come
        // from the report, not from missing keys.
        Map<String, Object> total = new HashMap<>(row);
        total.putAll(Map.of("rowtype", "1", "currencyname", "人民币"));
        // Index 0 is the detail row and index 1 the total, which the tests rely on.
        list.loadRows(List.of(row, total));
    }

    private boolean assgrpHidden() {
        // orElseThrow fails the test if the grid has no assgrp column.
        return list.getColumns().stream().map(c -> (ReportColumn) c).filter(c -> c.getFieldKey().equals("assgrp"))
                .findFirst().orElseThrow().isHide();
    }

    /** Detail rows get the filter's period, scheme and currency names and no differences; totals are blanked and labelled; assgrp follows showassist. */
    @Test
    void rows() {
        load(true);
        DynamicObject d = list.getReportModel().getRowData(0);
        DynamicObject t = list.getReportModel().getRowData(1);
        assertEquals(302L, d.getLong("period.id"));
        assertEquals("现金流量对账", d.getString("tips"));
        assertEquals("人民币", d.getString("currencyname"));
        assertNull(d.get("perioddiff"));
        assertNull(d.get("yeardiff"));
        assertEquals("合计", t.getString("tips"));
        // The key is passed as the assertion message, so a failure names the field that was not
        // blanked.
        for (String k : new String[]{"reconscheme", "ownorg", "opporg", "owncfitem", "owncfitemnumber", "currencyname"}) {
            assertNull(t.get(k), k);
        }
        assertFalse(assgrpHidden());
        // Reloading rebuilds report and list from scratch, so the second check sees only
        // showassist false.
        load(false);
        assertTrue(assgrpHidden());
    }

    /** An amount cell of a detail row, current or not, opens the clicked side's records of the period or year to date in a new tab; a total row opens nothing. */
    @Test
    void drillDown() {
        // Record 1 alone matches the detail row's own side in period 302. Record 2 matches only by
        // date, 3 and 4 fall outside the date range, 5 has currency 2, 6 has item 702, 7 has oporg
        // 103, and 8 is the opposite side (org 102, oporg 101, item 702).
        DataStore.seedJson("{\"ict_relcfrecord\": [" + rec(1, 101, 102, 1, 700, 302, "2026-01-15") + rec(2, 101, 102, 1, 700, 301, "2026-01-05")
                + rec(3, 101, 102, 1, 700, 301, "2025-12-20") + rec(4, 101, 102, 1, 700, 303, "2026-02-10") + rec(5, 101, 102, 2, 700, 302, "2026-01-15")
                + rec(6, 101, 102, 1, 702, 302, "2026-01-15") + rec(7, 102, 103, 1, 702, 302, "2026-01-20") + rec(8, 102, 101, 1, 702, 302, "2026-01-20") + "]}");
        load(false);
        // the total row is the grid's current row: a click on the detail row's link still drills down that row
        report.getModel().setEntryCurrentRowIndex("reportlistap", 1);
        assertEquals(List.of(1L), open("ownperiodin"));
        // Index 0 is the form shown by the first click; every click appends one form.
        ListShowParameter p = (ListShowParameter) report.getShownForms().get(0);
        assertEquals("ict_relcfrecord", p.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        assertEquals(101L, p.getCustomParam("ownOrg"));
        assertEquals(MAIN, p.getCustomParam("booktype"));
        // Records 1 and 2 are dated within 2026-01-01 to 2026-01-31, the bookeddate range checked
        // below; 3 (2025-12-20) and 4 (2026-02-10) are not.
        assertEquals(List.of(1L, 2L), open("ownyearout"));
        assertEquals(Map.of("org.id", List.of("101"), "booktype.id", List.of(String.valueOf(MAIN)),
                "bookeddate", List.of("2026-01-01", "2026-01-31")), shown.getFilterValues());
        assertEquals(List.of(8L), open("oppperiodin"));
        // The opposite-side drill passes the opposite org, 102, as ownOrg.
        assertEquals(102L, report.getShownForms().get(2).getCustomParam("ownOrg"));
        list.hyperLinkClick(1, "ownperiodin");
        // Clicking the total row adds no form, so the count stays at the three from the earlier
        // clicks.
        assertEquals(3, report.getShownForms().size());
    }

    private static String rec(long id, long org, long oporg, long currency, long item, long period, String date) {
        // Every record except id 1 gets a leading comma, so the records form a valid JSON array
        // only when id 1 comes first.
        return String.format("%s{\"id\": %d, \"org\": %d, \"oporg\": %d, \"reconscheme\": 601, \"currency\": %d, \"cashflowitem\": %d,"
                + " \"ori_period\": %d, \"booktype\": %d, \"bookeddate\": \"%s\"}", id == 1 ? "" : ",", id, org, oporg, currency, item, period, MAIN, date);
    }

    private List<Long> open(String field) {
        list.hyperLinkClick(0, field);
        List<FormShowParameter> forms = report.getShownForms();
        // The newest parameter is opened as a list, so its query runs against the seeded records.
        shown = Host.openList((ListShowParameter) forms.get(forms.size() - 1));
        // Ids are sorted, so the assertions do not depend on row order.
        return shown.getRows().stream()
                .map(r -> r.getLong("id")).sorted().toList();
    }
}
