/*
 * Tests the auto reconciliation report "ict_autorecon_rpt" through the test host. Covered areas
 * are default filter values on open, the choices each picker offers, dependent fields being reset,
 * query validation tips, and the toolbar operations. queried() runs a valid query and then loads
 * hand-made rows into the report list. Operations that show the batch progress form are finished
 * with runProgress(), which closes that form and reads the merged result from the view.
 */
package kd.fi.ict.report;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.DataStore;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.ext.fi.lock.ShareLockService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.fi.ict.HostTestCase;
import kd.fi.ict.business.cancelcheck.bean.OperatorLockKey;

class AutoReconFormRptTest extends HostTestCase {
    /**
     * Book type id used by the loaded report rows and in the lock keys.
     */
    private static final long BT = 237528347981256704L;

    private static ReportView open() {
        return Host.openReport("ict_autorecon_rpt");
    }

    /**
     * Each long[] is {own org, other org, scheme}; currency 1 and book type BT are added to every
     * row. Map.of gives an immutable map, and the HashMap copy makes each row changeable.
     */
    private static ReportView queried(long[] schemes, long[]... rows) {
        ReportView view = open();
        view.getModel().setValue("period", 302L);
        view.getModel().setValue("reconscheme", schemes);
        assertTrue(view.query());
        List<Map<String, Object>> data = new ArrayList<>();
        for (long[] r : rows) {
            data.add(new HashMap<>(Map.of("ownorg", r[0], "opporg", r[1], "scheme", r[2], "currency", 1L, "booktypeid", BT)));
        }
        list(view).loadRows(data);
        return view;
    }

    private static ReportList list(ReportView view) {
        return view.getControl("reportlistap");
    }

    private static List<Object> f7(ReportView view, String key) {
        return ((BasedataEdit) view.getControl(key)).openF7();
    }

    private static Object id(ReportView view, String key) {
        return view.getModel().getValue(key + "_id");
    }

    private static List<Long> ids(ReportView view, String key) {
        // Reads the ids of a multi-select basedata field through its "fbasedataid.id" entries.
        return ((DynamicObjectCollection) view.getModel().getValue(key)).stream()
                .map(r -> r.getLong("fbasedataid.id")).toList();
    }

    private static List<String> tips(ReportView view) {
        return view.getNotifications("tip");
    }

    private static OperationResult runProgress(ReportView view) {
        // Opens the first shown form as a child and closes it. The report then holds the operation
        // result, and the first one is returned.
        Host.openChild(view, view.getShownForms().get(0)).close();
        return view.getOperationResults().get(0);
    }

    /** Job 1: opening fills org, book type and period type, hides releaselock and sends the shortcut action. */
    @Test
    void openSetsDefaultsHidesReleaseLockAndSendsShortCuts() {
        ReportView view = open();
        assertEquals(List.of(101L), ids(view, "org"));
        assertEquals(BT, id(view, "booktype"));
        assertEquals(20L, id(view, "periodtype"));
        assertFalse(view.getVisible("releaselock"));
        Object[] action = view.getClientActions().get(0);
        assertEquals("setShortCuts", action[0]);
        // The first client action sent on open sets the shift+m key-up shortcut.
        assertEquals(JSON.parse("[[{\"type\":\"keyUp\",\"shortCuts\":\"shift+m\"}]]"), action[1]);
    }

    /** Default org: the permitted login org, else the first permitted one, else a tip. */
    @Test
    void openDefaultOrgIsLoginOrgWhenPermittedElseFirstElseTip() {
        // Only user 1 at org 103 is granted view on the report.
        DataStore.seedJson("{\"perm_grant\": [{\"user\": 1, \"org\": 103, \"entity\": \"ict_autorecon_rpt\", \"permitem\": \"view\"}]}");
        Host.login(1L, 103L);
        ReportView view = open();
        assertEquals(List.of(103L), ids(view, "org"));
        // Login org 103 is permitted, so it becomes the org, and the period type follows it to 21.
        assertEquals(21L, id(view, "periodtype"));
        Host.login(1L, 100L);
        // Login org 100 is not permitted, so the first permitted org, 101, is used.
        assertEquals(List.of(101L), ids(open(), "org"));
        Host.login(2L, 101L);
        view = open();
        // User 2 has no permitted org, so a tip appears, the org stays empty and releaselock stays
        // hidden.
        assertEquals(List.of("没有有权限的组织，请先分配权限。"), tips(view));
        assertTrue(ids(view, "org").isEmpty());
        assertFalse(view.getVisible("releaselock"));
    }

    /** Job 2: each picker offers only the choices its rule allows. */
    @Test
    void pickersOfferOnlyValidChoices() {
        DataStore.seedJson("{\"bos_org\": [{\"id\": 104, \"number\": \"C\", \"name\": \"C\"}],"
                + "\"ict_relacctrecord\": [{\"org\": 102, \"oporg\": 101, \"status\": \"0\"}, {\"org\": 101, \"oporg\": 104, \"status\": \"2\"}],"
                + "\"ict_relcfrecord\": [{\"org\": 103, \"oporg\": 100, \"status\": \"1\"}],"
                + "\"ict_verifyscheme\": [{\"id\": 602, \"booktype\": " + BT + ", \"transactiontype\": \"1\", \"enable\": \"0\"},"
                + "{\"id\": 603, \"booktype\": 11, \"transactiontype\": \"1\", \"enable\": \"1\"},"
                + "{\"id\": 604, \"booktype\": " + BT + ", \"transactiontype\": \"1\", \"enable\": \"1\", \"createorg\": 102}]}");
        ReportView view = open();
        // Only orgs 101 and 102 are offered for the own org.
        assertEquals(List.of(101L, 102L), f7(view, "org"));
        // Other-org choices are sorted first because their order is not fixed; org 104 is not
        // among them.
        assertEquals(List.of(100L, 101L, 102L, 103L), f7(view, "oporg").stream().sorted().toList());
        assertEquals(List.of(20L), f7(view, "periodtype"));
        view.getModel().setValue("period", 302L);
        // The period picker lists 301 to 303 and preselects the current value 302.
        assertEquals(List.of(301L, 302L, 303L), f7(view, "period"));
        assertEquals(302L, ((BasedataEdit) view.getControl("period")).getF7Parameter().getSelectedRow());
        assertEquals(List.of(BT, 11L), f7(view, "booktype"));
        // Schemes 602, 603 and 604 are seeded, but only 600 and 601 are offered.
        assertEquals(List.of(600L, 601L), f7(view, "reconscheme"));
        // Choosing other org 101 narrows the own-org choices to 102.
        view.getModel().setValue("oporg", new long[]{101L});
        assertEquals(List.of(102L), f7(view, "org"));
        // Org 103 switches the offered period type to 21 and the periods to 310.
        view.getModel().setValue("org", new long[]{103L});
        assertEquals(List.of(21L), f7(view, "periodtype"));
        assertEquals(List.of(310L), f7(view, "period"));
        // With no org, the scheme and period type pickers offer nothing.
        view.getModel().setValue("org", null);
        assertEquals(List.of(), f7(view, "reconscheme"));
        assertEquals(List.of(), f7(view, "periodtype"));
    }

    /** Job 3: org, book type and period type changes reset their dependents; a saved scheme gets the main book type. */
    @Test
    void filterChangesResetDependentsAndSavedSchemeGetsMainBookType() {
        ReportView view = open();
        view.getModel().setValue("period", 302L);
        view.getModel().setValue("reconscheme", new long[]{600L});
        // Changing the org to 103 sets period type 21 and clears the period.
        view.getModel().setValue("org", new long[]{103L});
        assertEquals(21L, id(view, "periodtype"));
        assertNull(view.getModel().getValue("period"));
        // Changing the book type clears the period type and the schemes.
        view.getModel().setValue("booktype", 11L);
        assertNull(view.getModel().getValue("periodtype"));
        assertTrue(ids(view, "reconscheme").isEmpty());
        // Applying a saved filter with only org and scheme fills in BT as book type and 20 as
        // period type, and keeps scheme 600.
        view.applyFilterScheme(Map.of("org", List.of(101L), "reconscheme", List.of(600L)));
        assertEquals(BT, id(view, "booktype"));
        assertEquals(20L, id(view, "periodtype"));
        assertEquals(List.of(600L), ids(view, "reconscheme"));
    }

    /** Job 4: a complete filter queries, selects all rows and drops the export flag. */
    @Test
    void querySelectsAllRowsAndDropsExportFlag() {
        ReportView view = open();
        view.getModel().setValue("period", 302L);
        view.getModel().setValue("reconscheme", new long[]{600L});
        // The export flag placed on the query parameter beforehand must be gone after a successful
        // query, which also selects every list row.
        view.getQueryParam().getCustomParam().put("exportexcel", "true");
        assertTrue(view.query());
        assertTrue(list(view).getEntryState().isSelectAllRows());
        assertFalse(view.getQueryParam().getCustomParam().containsKey("exportexcel"));
        assertTrue(tips(view).isEmpty());
    }

    /** Query check: each missing value, mixed scheme kinds and different period types are refused with their tip. */
    @Test
    void queryRefusesIncompleteOrInconsistentFilter() {
        ReportView view = open();
        view.getModel().setValue("period", 302L);
        // Each step fixes or breaks one value, and the tips arrive in order. The sequence shows
        // the org check runs before period type and period type before period. It also shows the
        // period check runs before the check that both orgs share a period type.
        assertFalse(view.query());
        view.getModel().setValue("reconscheme", new long[]{600L, 601L});
        assertFalse(view.query());
        view.getModel().setValue("reconscheme", new long[]{600L});
        view.getModel().setValue("oporg", new long[]{103L});
        assertFalse(view.query());
        view.getModel().setValue("period", null);
        assertFalse(view.query());
        view.getModel().setValue("periodtype", null);
        assertFalse(view.query());
        view.getModel().setValue("org", null);
        assertFalse(view.query());
        assertEquals(List.of("请选择对账方案。", "对账方案包含科目和现金流量两种不同类型，请重新选择。",
                "对方组织和本方组织的期间类型不一致，不允许对账。", "请选择对账期间。", "请选择期间类型。", "请选择核算组织。"), tips(view));
    }

    /** Job 5: auto reconciliation runs each distinct object in the progress form, merges the results and refreshes. */
    @Test
    void autoReconRunsEachDistinctObjectThroughProgressFormAndRefreshes() {
        // The two rows are the same org pair seen from either side under one scheme, so a single
        // item is sent and the bill count is 1.
        ReportView view = queried(new long[]{600L}, new long[]{101, 102, 600}, new long[]{102, 101, 600});
        view.invokeOperation("autoreconciliation");
        FormShowParameter p = view.getShownForms().get(0);
        assertEquals("ict_opbatchprogress", p.getFormId());
        assertEquals("autoreconciliation", p.getCustomParam("operatekey"));
        // Each item is a comma-joined string of own org, other org and scheme, then two more
        // values, then period and book type.
        assertEquals(List.of("101,102,600,1,1,302," + BT), JSON.parseArray((String) p.getCustomParam("items"), String.class));
        OperationResult r = runProgress(view);
        assertEquals("操作完成。", r.getMessage());
        assertEquals(1, r.getBillCount());
        assertTrue(r.getAllErrorInfo().isEmpty());
        // Closing the progress form leads to a refresh operation.
        assertEquals(List.of("autoreconciliation", "refresh"), view.getInvokedOperations());
    }

    /** No-difference reconciliation: an item whose scheme is gone becomes a warning in the merged result. */
    @Test
    void noDiffAuditMergesFailedItemsAsWarnings() {
        ReportView view = queried(new long[]{600L}, new long[]{101, 102, 600}, new long[]{101, 102, 601});
        view.invokeOperation("nodiffaudit");
        FormShowParameter p = view.getShownForms().get(0);
        assertEquals("nodiffaudit", p.getCustomParam("operatekey"));
        assertEquals(List.of("101,102,600,1,1,302," + BT, "101,102,601,1,3,302," + BT),
                JSON.parseArray((String) p.getCustomParam("items"), String.class));
        // Scheme 601 is removed before the run, so its item fails. The merged result counts two
        // bills and one success. The failure becomes a Warning naming 601, and the message is no
        // longer the plain completion text.
        DataStore.remove("ict_verifyscheme", 601L);
        OperationResult r = runProgress(view);
        assertEquals(2, r.getBillCount());
        assertEquals(1, r.getSuccessPkIds().size());
        assertEquals(1, r.getAllErrorInfo().size());
        assertEquals(ErrorLevel.Warning, r.getAllErrorInfo().get(0).getLevel());
        assertTrue(r.getAllErrorInfo().get(0).getMessage().contains("601"));
        assertNotEquals("操作完成。", r.getMessage());
        assertEquals("refresh", view.getInvokedOperations().get(1));
    }

    /** Both reconciliations without a selected row give their tip and open nothing. */
    @Test
    void reconOperationsWithoutSelectedRowsGiveTip() {
        ReportView view = queried(new long[]{600L}, new long[]{101, 102, 600});
        // Clearing the list selection makes both operations give their tip and open no form.
        list(view).selectRows();
        view.invokeOperation("autoreconciliation");
        view.invokeOperation("nodiffaudit");
        assertEquals(List.of("请至少选择一行数据，再执行“自动勾稽”。", "请选择至少一行数据进行无差异勾稽。"), tips(view));
        assertTrue(view.getShownForms().isEmpty());
    }

    /** Job 6: only [16,77] shows releaselock; it releases the one selected row's lock, else tips. */
    @Test
    void releaseLockShownByCustomEventAndReleasesTheSelectedRowsLock() {
        ReportView view = queried(new long[]{600L}, new long[]{101, 102, 600}, new long[]{101, 102, 601});
        // Only the custom event "[16,77]" shows releaselock; "[1,2]" leaves it hidden.
        view.fireCustomEvent("[1,2]");
        assertFalse(view.getVisible("releaselock"));
        view.fireCustomEvent("[16,77]");
        assertTrue(view.getVisible("releaselock"));
        // The lock keys are built from record type, own org, book type, other org, currency and
        // scheme, matching list rows 0 (scheme 600) and 1 (scheme 601).
        String acct = new OperatorLockKey("ict_acctrecon", 101, BT, 102, 1, 600).getLockKey();
        String cf = new OperatorLockKey("ict_cfrecon", 101, BT, 102, 1, 601).getLockKey();
        ShareLockService locks = ShareLockService.create();
        assertTrue(locks.lock(acct) && locks.lock(cf));
        Toolbar toolbar = view.getControl("toolbarap");
        toolbar.click("releaselock");
        // With no row selected, the click gives a tip and both locks stay held.
        assertEquals(List.of("请至少选择一行数据，再进行操作。"), tips(view));
        assertTrue(locks.isLocked(acct) && locks.isLocked(cf));
        list(view).selectRows(1);
        toolbar.click("releaselock");
        // Row 1 is the 601 row, so only the cash-flow lock is released.
        assertFalse(locks.isLocked(cf));
        assertTrue(locks.isLocked(acct));
        assertEquals(List.of("操作完成。"), view.getNotifications("success"));
    }

    /** Job 7: one selected row opens the export form with the query param and the cash flow record entity. */
    @Test
    void exportDetailOpensExportFormForOneRow() {
        ReportView view = queried(new long[]{601L}, new long[]{101, 102, 601}, new long[]{102, 101, 601});
        // Row 1 is the 102-to-101 row, so the serialized query parameter carries own org 102.
        // Scheme 601 selects the cash-flow record entity.
        list(view).selectRows(1);
        view.invokeOperation("asyncexportdetail");
        FormShowParameter p = view.getShownForms().get(0);
        assertEquals("ict_reportexportall", p.getFormId());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertEquals("ict_autorecon_rpt", p.getCustomParam("entitynumber"));
        ReportQueryParam q = SerializationUtils.deSerializeFromBase64((String) p.getCustomParam("queryparam"));
        assertEquals("ict_relcfrecord", q.getCustomParam().get("entitynumber"));
        assertEquals(102L, ((DynamicObject) q.getCustomParam().get("selectrowdata")).getLong("ownorg"));
        assertEquals(302L, q.getFilter().getLong("period"));
        // A later query still leaves no export flag on the view's query parameter.
        assertTrue(view.query());
        assertFalse(view.getQueryParam().getCustomParam().containsKey("exportexcel"));
    }

    /** Export detail: not exactly one row gives a tip, the account kind picks account records, no scheme gives the message. */
    @Test
    void exportDetailNeedsOneRowAndAScheme() {
        ReportView view = queried(new long[]{600L}, new long[]{101, 102, 600}, new long[]{102, 101, 600});
        view.invokeOperation("asyncexportdetail");
        list(view).selectRows(0, 1);
        view.invokeOperation("asyncexportdetail");
        // No selected row and two selected rows give the same tip.
        assertEquals(List.of("请选择一行数据再执行“导出”。", "请选择一行数据再执行“导出”。"), tips(view));
        list(view).selectRows(0);
        view.invokeOperation("asyncexportdetail");
        // One row under scheme 600 sets the account record entity on the view's query parameter.
        assertEquals("ict_relacctrecord", view.getQueryParam().getCustomParam().get("entitynumber"));
        view.getModel().setValue("reconscheme", null);
        view.invokeOperation("asyncexportdetail");
        assertEquals(List.of("“对账方案”不能为空。"), view.getNotifications("success"));
        assertEquals(1, view.getShownForms().size());
    }
}
