package kd.fi.ict.formplugin.checklog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.DataStore;
import host.Host;
import kd.bos.bill.BillShowParameter;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.fi.ict.HostTestCase;

class CheckLogListTest extends HostTestCase {
    @BeforeEach
    void rows() {
        DataStore.seedJson("{\"ict_checklog\": [{\"id\": 1, \"curorg\": 101, \"oporg\": 102, \"period\": 302,"
                + " \"entryentity\": [{\"id\": 11, \"voucherid\": 801, \"org\": 101}, {\"id\": 12, \"voucherid\": 802, \"org\": 102},"
                + " {\"id\": 13, \"voucherid\": 899, \"org\": 101}]},"
                + "{\"id\": 2, \"curorg\": 102, \"oporg\": 101, \"period\": 302}, {\"id\": 3, \"curorg\": 102, \"oporg\": 103, \"period\": 302},"
                + "{\"id\": 4, \"curorg\": 101, \"oporg\": 103, \"period\": 302}],"
                + "\"gl_voucher\": [{\"id\": 801, \"org\": 101}, {\"id\": 802, \"org\": 102}]}");
    }

    private static List<Object> values(List<ComboItem> items) {
        return items.stream().map(i -> (Object) i.getValue()).toList();
    }

    private static List<Object> ids(ListView v) {
        return v.getRows().stream().map(r -> (Object) r.getLong("id")).toList();
    }

    private static List<Object> search(ListView v, Object... periods) {
        v.setFilterValue("period.id", periods);
        v.search();
        return v.getFilterValues().get("period.id");
    }

    /** Job 4: org items from the permitted accounting orgs, login org preselected, main book's periods current year first. */
    @Test
    void panelOffersPermittedOrgsAndMainBookPeriods() {
        ListView v = Host.openList("ict_checklog");
        assertEquals(List.of("101"), v.getFilterValues().get("curorg.id"));
        assertEquals(List.of("302"), v.getFilterValues().get("period.id"));
        assertEquals(List.of("101", "102"), values(v.getFilterColumn("curorg.id").getComboItems()));
        assertEquals(List.of("101", "102"), values(v.getFilterColumn("oporg.id").getComboItems()));
        assertEquals(List.of(), v.getFilterValues().get("oporg.id"));
        assertEquals(List.of("302", "303", "301"), values(v.getFilterColumn("period.id").getComboItems()));
    }

    /** The own org default is the login org when permitted, else the first item; the period follows its main book. */
    @Test
    void defaultOrgFollowsLoginOrg() {
        Host.login(1L, 102L);
        ListView v = Host.openList("ict_checklog");
        assertEquals(List.of("102"), v.getFilterValues().get("curorg.id"));
        assertEquals(List.of("303"), v.getFilterValues().get("period.id"));
        Host.login(1L, 103L);
        assertEquals(List.of("101"), Host.openList("ict_checklog").getFilterValues().get("curorg.id"));
    }

    /** Job 5 and its branches: chosen periods are kept to the main book's period type, else its current period. */
    @Test
    void searchKeepsPeriodsOfMainBookType() {
        ListView v = Host.openList("ict_checklog");
        assertEquals(List.of("301", "303"), search(v, "301", "310", "303"));
        assertEquals(List.of("302"), search(v, "310"));
        assertEquals(List.of("302"), search(v));
        assertEquals(List.of(""), search(v, ""));
        v.setFilterValue("curorg.id", "103");
        assertEquals(List.of("310"), search(v, "301", "310"));
        v.setFilterValue("curorg.id", "100");
        assertEquals(List.of("301", "310"), search(v, "301", "310"));
    }

    /** Job 6: org pickers offer the permitted orgs; the period picker the selected own org's main book period type. */
    @Test
    void pickersLimitedToPermittedOrgsAndPeriodType() {
        ListView v = Host.openList("ict_checklog");
        assertEquals(List.of(101L, 102L), v.filterF7("curorg.id"));
        assertEquals(List.of(101L, 102L), v.filterF7("oporg.id"));
        assertEquals(List.of(301L, 302L, 303L), v.filterF7("period.id"));
        v.setFilterValue("curorg.id", "103");
        assertEquals(List.of(310L), v.filterF7("period.id"));
        v.setFilterValue("curorg.id", "100");
        assertEquals(4, v.filterF7("period.id").size());
    }

    /** Job 7: the own org matches either side of a log, rows load through the check log provider. */
    @Test
    void queryMatchesOwnOrgOnEitherSide() {
        ListView v = Host.openList("ict_checklog");
        assertEquals(List.of(1L, 2L, 4L), ids(v));
        assertInstanceOf(CheckLogListDataProvider.class, v.getListDataProvider());
    }

    /** Opposite orgs pair with the own org both ways, orgs given by number resolve through bos_org, two own orgs are refused. */
    @Test
    void queryOrgConditions() {
        ListView v = Host.openList("ict_checklog");
        v.setFilterValue("oporg.id", "102");
        v.refresh();
        assertEquals(List.of(1L, 2L), ids(v));
        v.setFilterValue("oporg.id");
        v.setFilterValue("curorg.id");
        v.setFilterValue("curorg.number", "B");
        v.refresh();
        assertEquals(List.of(1L, 2L, 3L), ids(v));
        v.setFilterValue("oporg.number", "A1");
        v.refresh();
        assertEquals(List.of(3L), ids(v));
        v.setFilterValue("curorg.number");
        v.setFilterValue("curorg.id", "101", "102");
        assertEquals("本方组织只能单选。", assertThrows(KDBizException.class, v::refresh).getMessage());
    }

    /** Job 8: the voucher number link opens the clicked entry's voucher with its org. */
    @Test
    void voucherLinkOpensEntryVoucher() {
        ListView v = Host.openList("ict_checklog");
        assertTrue(v.hyperLinkClick("voucherno", 12L));
        BillShowParameter p = (BillShowParameter) v.getShownForms().get(0);
        assertEquals("gl_voucher", p.getFormId());
        assertEquals(802L, p.getPkId());
        assertEquals(102L, p.getCustomParam("orgId"));
    }

    /** A gone entry refreshes the list, a gone voucher opens nothing, other links are left to the platform. */
    @Test
    void voucherLinkMissingData() {
        ListView v = Host.openList("ict_checklog");
        assertTrue(v.hyperLinkClick("voucherno", 99L));
        assertEquals(2, v.getLoadCount());
        assertTrue(v.hyperLinkClick("voucherno", 13L));
        assertFalse(v.hyperLinkClick("curorg", 11L));
        assertEquals(2, v.getLoadCount());
        assertTrue(v.getShownForms().isEmpty());
    }

    /** Job 9: cancelling a check refreshes the list. */
    @Test
    void cancelCheckRefreshes() {
        ListView v = Host.openList("ict_checklog");
        v.invokeOperation("cancelcheck");
        assertEquals(List.of("cancelcheck", "refresh"), v.getInvokedOperations());
        assertEquals(2, v.getLoadCount());
    }
}
