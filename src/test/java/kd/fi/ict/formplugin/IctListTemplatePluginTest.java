package kd.fi.ict.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.DataStore;
import host.Host;
import host.Query;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.ict.HostTestCase;

class IctListTemplatePluginTest extends HostTestCase {
    private static final long MAIN = 237528347981256704L;

    private ListView fromReport(String entity, QFilter rpt) {
        DataStore.seedJson("{\"" + entity + "\": [{\"id\": 1, \"org\": 101, \"booktype\": 11, \"bookeddate\": \"2026-01-10\", \"description\": \"a\"},"
                + "{\"id\": 2, \"org\": 101, \"booktype\": 11, \"bookeddate\": \"2026-01-20\", \"description\": \"b\"},"
                + "{\"id\": 3, \"org\": 101, \"booktype\": 11, \"bookeddate\": \"2026-02-10\", \"description\": \"a\"},"
                + "{\"id\": 4, \"org\": 102, \"booktype\": 11, \"bookeddate\": \"2026-01-10\", \"description\": \"a\"}]}");
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(entity);
        if (rpt != null) {
            p.setCustomParam("rptFilter", rpt.toSerializedString());
            p.setCustomParam("ownOrg", 101L);
            p.setCustomParam("booktype", 11L);
        }
        return Host.openList(p);
    }

    private static List<Object> ids(ListView v) {
        return v.getRows().stream().map(r -> (Object) r.getLong("id")).toList();
    }

    /** Job 1: a report's params give the panel defaults and the cached org, and its filter joins the list query. */
    @Test
    void reportOpenPresetsPanelAndAddsReportFilter() {
        QFilter rpt = new QFilter("bookeddate", ">=", Query.date("2026-01-01")).and("bookeddate", "<=", Query.date("2026-01-31"))
                .and("description", "=", "a");
        ListView v = fromReport("ict_relacctrecord", rpt);
        assertEquals(List.of("101"), v.getFilterValues().get("org.id"));
        assertEquals(List.of("11"), v.getFilterValues().get("booktype.id"));
        assertEquals(List.of("2026-01-01", "2026-01-31"), v.getFilterValues().get("bookeddate"));
        assertEquals("101", v.getPageCache().get("defaultOrg"));
        assertEquals(List.of(1L), ids(v));
    }

    /** A report filter with one booked-date bound sets no booked-date default; opened alone no report filter is added. */
    @Test
    void partialRangeAndNoReport() {
        ListView v = fromReport("ict_relcfrecord", new QFilter("bookeddate", ">=", Query.date("2026-01-15")));
        assertEquals(List.of(), v.getFilterValues().get("bookeddate"));
        assertEquals(List.of(2L, 3L), ids(v));
        v = Host.openList("ict_relcfrecord");
        v.setFilterValue("booktype.id", "11");
        v.refresh();
        assertEquals(List.of(1L, 2L, 3L), ids(v));
    }

    /** Job 2: opened alone, the book type column offers the configured types with the main one preselected; the org default is cached. */
    @Test
    void aloneOffersConfiguredBookTypes() {
        ListView v = Host.openList("ict_relacctrecord");
        assertEquals(List.of(String.valueOf(MAIN)), v.getFilterValues().get("booktype.id"));
        assertEquals(List.of(String.valueOf(MAIN), "11"),
                v.getFilterColumn("booktype.id").getComboItems().stream().map(ComboItem::getValue).toList());
        assertEquals("101", v.getPageCache().get("defaultOrg"));
    }

    /** Job 3: the org choices are the viewable accounting orgs of the listed entity; book type choices and picker the configured types. */
    @Test
    void choicesKeepPermittedOrgsAndConfiguredBookTypes() {
        ListView v = Host.openList("ict_relacctrecord");
        assertEquals(List.of(101L), v.columnChoices("org.id"));
        assertEquals(List.of(MAIN, 11L), v.columnChoices("booktype.id"));
        assertEquals(List.of(MAIN, 11L), v.filterF7("booktype.id"));
        assertEquals(List.of(), Host.openList("ict_relcfrecord").columnChoices("org.id"));
    }
}
