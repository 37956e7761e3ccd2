/*
 * Drives the manual reconciliation form through the test host and checks what it keeps in its
 * model, page cache, notifications and popups. Before each test, rows() seeds vouchers, account
 * records and cash-flow records. open() starts the form with a Base64-serialized query parameter.
 * Tests then set amounts on the own ("b_") and counterparty ("d_") grids or select rows, and
 * invoke operations. Ticked rows are read back from page-cache entries under KEY and DKEY. The
 * ok() helper only works right after an operation has shown the remark popup.
 */
package kd.fi.ict.formplugin.manualrelverigy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.DataStore;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.fi.ict.HostTestCase;
import kd.fi.ict.business.opservice.manualrelverigy.autoclick.ManualRelQueryParam;
import kd.fi.ict.entity.ManualReconciliationVo;

class ManualReconciliationPluginTest extends HostTestCase {
    /**
     * Book type id used by every seeded record and by the query parameter, so records and the
     * opened form match on book type.
     */
    private static final long BT = 237528347981256704L;
    /**
     * Page-cache keys for the own-side and counterparty selections. Their parts follow the org
     * pair, period 302 and scheme 600 that open() sets. DKEY swaps the two org ids, so ticks on
     * the "d_" grid land under it.
     */
    private static final String KEY = "IctManualReconciliation_101_102_302_600", DKEY = "IctManualReconciliation_102_101_302_600";

    @BeforeEach
    void rows() {
        // Spliced into every seeded record through %1$s, so all records share book type, period
        // 302 and currency 1; editing it changes all of them at once.
        String c = "\"booktype\": 237528347981256704, \"period\": 302, \"currency\": 1, \"currencyloc\": 1";
        // Records 901 and 902 run from org 101 to 102 and fill the own grid, and 903 runs the
        // other way and fills the counterparty grid. Record 904 points at org 103 and must stay
        // out. Record 901 has amt 100 against amtloc 680, a rate of 6.8. Record 902 carries
        // isnextperiod, which cancelNextPeriod relies on. Records 911 and 912 are the cash-flow
        // pair under scheme 601.
        DataStore.seedJson("""
                {"gl_voucher": [{"id": 801, "billno": "V1", "billstatus": "C", "creator": 1}, {"id": 802, "billno": "V2", "creator": 99}],
                 "ict_relacctrecord": [
                  {"id": 901, "org": 101, "oporg": 102, "reconscheme": 600, %1$s, "voucherid": 801, "entrydc": "1", "amt": 100, "amtloc": 680, "amtbal": 100, "amtballoc": 680},
                  {"id": 902, "org": 101, "oporg": 102, "reconscheme": 600, %1$s, "voucherid": 802, "entrydc": "1", "amt": 50, "amtloc": 50, "amtbal": 50, "amtballoc": 50, "isnextperiod": true},
                  {"id": 903, "org": 102, "oporg": 101, "reconscheme": 600, %1$s, "entrydc": "-1", "amt": 50, "amtloc": 50, "amtbal": 50, "amtballoc": 50},
                  {"id": 904, "org": 101, "oporg": 103, "reconscheme": 600, %1$s, "entrydc": "1", "amt": 9, "amtloc": 9, "amtbal": 9, "amtballoc": 9}],
                 "ict_relcfrecord": [
                  {"id": 911, "org": 101, "oporg": 102, "reconscheme": 601, %1$s, "cashflowitem": 700, "cashflowdc": "i", "amt": 3, "amtloc": 10, "amtbal": 3, "amtballoc": 10},
                  {"id": 912, "org": 102, "oporg": 101, "reconscheme": 601, %1$s, "cashflowitem": 700, "cashflowdc": "o", "amt": 8, "amtloc": 8, "amtbal": 8, "amtballoc": 8}]}
                """.formatted(c));
    }

    /**
     * Sets own org 101, other org 102, period 302, book type BT and currency 1, which every test
     * shares; only show type and scheme vary. The form reads its header from the "autoParam"
     * custom parameter.
     */
    private static FormView open(String type, long scheme) {
        ManualRelQueryParam p = new ManualRelQueryParam();
        p.setOwnorgId(101);
        p.setOppoorgId(102);
        p.setPeriodId(302);
        p.setBooktypeId(BT);
        p.setSchemeId(scheme);
        p.setCurrencyId(1);
        p.setShowType(type);
        FormShowParameter s = new FormShowParameter();
        s.setFormId("ict_manual_reconciliation");
        s.setCustomParam("autoParam", SerializationUtils.serializeToBase64(p));
        return Host.open(s);
    }

    private static FormView acc() {
        return open("type_acc", 600);
    }

    /**
     * Sets the amounts on the row one after another, so each later value replaces the earlier one.
     * Each set goes through the form's change handling, which lets a test see whether an
     * out-of-range value was kept or put back.
     */
    private static void tick(FormView v, String side, int row, String... amounts) {
        for (String a : amounts) {
            v.getModel().setValue(side + "taoriamount", new BigDecimal(a), row);
        }
    }

    /**
     * Compares with compareTo so that values differing only in scale, such as 50 and 50.00, count
     * as equal. The actual value must be a BigDecimal or the cast fails.
     */
    private static void eq(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), () -> expected + " <> " + actual);
    }

    private static List<Long> ids(FormView v, String side) {
        // Returns the record ids of the side's entry rows in grid order.
        return v.getModel().getEntryEntity(side + "entryentity").stream().map(r -> r.getLong(side + "relacctrecordid")).toList();
    }

    private static List<Long> cached(FormView v, String key) {
        String json = v.getPageCache().get(key);
        // Returns null when the key is absent, which tests use to prove the selection cache was
        // dropped. Otherwise it returns the record ids in the cached list's order.
        return json == null ? null : JSON.parseObject(json, ManualReconciliationVo.class).getRecordManualList().stream().map(r -> r.getRecordId()).toList();
    }

    private static void ok(FormView v, String remark) {
        List<FormShowParameter> shown = v.getShownForms();
        // Takes the most recently shown form as the popup. Return data must be exactly the remark
        // map. The tests expect the parent's pending operation to finish only after this click.
        FormView alert = Host.openChild(v, shown.get(shown.size() - 1));
        assertEquals("ict_alertform", alert.getFormShowParameter().getFormId());
        alert.getModel().setValue("remark", remark);
        alert.getControl("btnok").click();
        assertEquals(Map.of("remark", remark), alert.getReturnData());
    }

    /**
     * The state expected after a successful operation, a refresh or a failed backend call: all
     * four totals are zero and both cache entries are gone.
     */
    private static void assertCleared(FormView v) {
        Stream.of("b_totaldebitlocal", "b_totalcreditlocal", "d_totaldebitlocal", "d_totalcreditlocal").forEach(k -> eq("0", v.getModel().getValue(k)));
        assertNull(v.getPageCache().get(KEY));
        assertNull(v.getPageCache().get(DKEY));
    }

    /** Job 1: header from autoParam, threshold label, columns, captions and both grids in both show types. */
    @Test
    void opensInBothShowTypes() {
        FormView v = acc();
        IDataModel m = v.getModel();
        // Each header field holds base data whose id matches the query parameter, in this order:
        // own org, other org, period, book type, scheme, currency.
        assertEquals(List.of(101L, 102L, 302L, BT, 600L, 1L), Stream.of("org", "oppoorg", "period", "booktype", "verifyscheme", "currency")
                .map(k -> ((DynamicObject) m.getValue(k)).getLong("id")).toList());
        assertEquals("type_acc", m.getValue("showtype"));
        assertEquals("500", v.<Label>getControl("labsize").getText());
        // The account show type hides the cash-flow item and cash direction columns, keeps the
        // account column and leaves b_currency without a caption.
        assertFalse(v.getVisible("b_cfitem"));
        assertTrue(v.getVisible("d_account"));
        assertFalse(v.getVisible("b_entry_cash_dc"));
        assertNull(v.getControl("b_currency").getCaption());
        // Record 904 is missing because its other org is 103. Record 903 goes to the counterparty
        // grid because its org and other org are swapped.
        assertEquals(List.of(901L, 902L), ids(v, "b_"));
        assertEquals(List.of(903L), ids(v, "d_"));
        DynamicObject r = m.getEntryEntity("b_entryentity").get(0);
        assertEquals("V1", r.getString("b_billno"));
        assertEquals("张三", r.getString("b_vchcreator.name"));
        eq("100", r.get("b_taoriamount"));
        // Before any tick, the ticked local amount starts at the record's local balance (amtballoc
        // 680), not at its original amount.
        eq("680", r.get("b_tlocalcur"));
        // Row 902's voucher has creator 99, for which the creator reference comes back empty.
        assertNull(m.getEntryEntity("b_entryentity").get(1).get("b_vchcreator"));

        // The cash-flow show type with scheme 601 swaps which columns are visible, sets captions
        // and loads only 911 and 912.
        FormView cf = open("type_cf", 601);
        assertTrue(cf.getVisible("b_cfitem"));
        assertFalse(cf.getVisible("d_account"));
        assertTrue(cf.getVisible("d_assgrp_cf"));
        assertEquals("币种", cf.getControl("d_currency").getCaption().getLocaleValue());
        assertEquals("折算余额", cf.getControl("b_noriamount").getCaption().getLocaleValue());
        assertEquals("已勾选流出方金额合计", ((Map<?, ?>) cf.getControlMetadata().get("d_totalcreditlocal")).get("name").toString());
        assertEquals(List.of(911L), ids(cf, "b_"));
        assertEquals(List.of(912L), ids(cf, "d_"));
        assertEquals(700L, cf.getModel().getEntryEntity("b_entryentity").get(0).getLong("b_cfitem_id"));
    }

    /** Job 2: ticking an own amount sets tlocalcur by rate, the debit total and the own cache entry. */
    @Test
    void tickingAnAmount() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        // Ticking 50 of record 901 converts at its rate: 50 × 680 / 100 = 340.
        eq("340", v.getModel().getValue("b_tlocalcur", 0));
        // The debit total is 50, the ticked amount, and not the converted 340. Only the own cache
        // entry is written; the counterparty key stays absent.
        eq("50", v.getModel().getValue("b_totaldebitlocal"));
        eq("0", v.getModel().getValue("b_totalcreditlocal"));
        assertEquals(List.of(901L), cached(v, KEY));
        assertNull(cached(v, DKEY));
    }

    /** Ticking rules: amounts past the balance or of the other sign are put back; counterparty and cash-flow sides. */
    @Test
    void tickingRules() {
        FormView v = acc();
        IDataModel m = v.getModel();
        // A value of 150 is above 901's balance of 100, so the previous 50 is put back.
        tick(v, "b_", 0, "50", "150");
        eq("50", m.getValue("b_taoriamount", 0));
        // A value of -20 has the opposite sign to the record's direction, so 50 is put back again
        // and the total is unchanged.
        tick(v, "b_", 0, "-20");
        eq("50", m.getValue("b_taoriamount", 0));
        eq("50", m.getValue("b_totaldebitlocal"));
        // Record 903 has entrydc "-1", so its ticked 30 counts toward the credit total and is
        // cached under the counterparty key only.
        tick(v, "d_", 0, "30");
        eq("30", m.getValue("d_totalcreditlocal"));
        eq("0", m.getValue("d_totaldebitlocal"));
        assertEquals(List.of(903L), cached(v, DKEY));
        assertEquals(List.of(901L), cached(v, KEY));

        FormView cf = open("type_cf", 601);
        tick(cf, "b_", 0, "1");
        // For record 911, ticking 1 gives 1 × 10 / 3 = 3.3333. assertEquals checks the exact
        // value, so the four-digit scale is part of the rule.
        assertEquals(new BigDecimal("3.3333"), cf.getModel().getValue("b_tlocalcur", 0));
        eq("1", cf.getModel().getValue("b_totaldebitlocal"));
        // Record 912 has cashflowdc "o", so its amount goes to the credit total. Its cache key
        // carries scheme 601 instead of 600.
        tick(cf, "d_", 0, "5");
        eq("5", cf.getModel().getValue("d_totalcreditlocal"));
        assertEquals(List.of(912L), cached(cf, DKEY.replace("600", "601")));
    }

    /** Job 3: balanced totals with one side fully ticked reconcile, log, reload and reset. */
    @Test
    void manualReconciliation() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        // The counterparty ends at 50, its full balance, so that side is fully ticked. It balances
        // the own side's 50, so no remark popup is needed.
        tick(v, "d_", 0, "20", "50");
        v.<EntryGrid>getControl("b_entryentity").selectRows(0);
        v.<EntryGrid>getControl("d_entryentity").selectRows(0);
        // Succeeds straight away because the totals balance; the empty list of shown forms proves
        // no popup was opened.
        assertTrue(v.invokeOperation("manualreconciliation").isSuccess());
        assertTrue(v.getShownForms().isEmpty());
        assertEquals(List.of("“勾稽”完成。"), v.getNotifications("success"));
        // The operation log row records the operation under org 101 and the form id as business
        // object.
        DynamicObject log = DataStore.rows("bos_log").get(0);
        assertEquals("手工勾稽", log.getString("opname"));
        assertEquals("“手工勾稽”成功。", log.getString("opdescription"));
        assertEquals(101L, log.getLong("org_id"));
        assertEquals("ict_manual_reconciliation", log.getString("bizobj"));
        // The reloaded grids show each row's balance again: 100 on the own side and 50 on the
        // counterparty side.
        eq("100", v.getModel().getValue("b_taoriamount", 0));
        eq("50", v.getModel().getValue("d_taoriamount", 0));
        assertCleared(v);
    }

    /** Job 3b: two own rows and one counterparty row selected on the grids reconcile in one operation. */
    @Test
    void selectedRowsReconcileOneToMany() {
        DataStore.seedJson("""
                {"ict_relacctrecord": [{"id": 905, "org": 102, "oporg": 101, "reconscheme": 600, "booktype": 237528347981256704, "period": 302,
                  "currency": 1, "currencyloc": 1, "entrydc": "-1", "amt": 150, "amtloc": 150, "amtbal": 150, "amtballoc": 150}]}""");
        FormView v = acc();
        List<String> selectBIds = new ArrayList<>();
        // Extra plugin that records the "select_b_ids" option the operation receives, so the own
        // ids sent to the backend can be checked.
        v.addPlugin(new AbstractFormPlugin() {
            @Override
            public void beforeDoOperation(BeforeDoOperationEventArgs args) {
                selectBIds.add(((FormOperate) args.getSource()).getOption().getVariableValue("select_b_ids"));
            }
        });
        v.<EntryGrid>getControl("b_entryentity").selectRows(0, 1);
        v.<EntryGrid>getControl("d_entryentity").selectRows(ids(v, "d_").indexOf(905L));
        // Selecting rows alone ticks their full balances: 100 + 50 = 150 on the own side against
        // 905's 150.
        eq("150", v.getModel().getValue("b_totaldebitlocal"));
        eq("150", v.getModel().getValue("d_totalcreditlocal"));
        assertTrue(v.invokeOperation("manualreconciliation").isSuccess());
        assertTrue(v.getShownForms().isEmpty());
        // The own ids reach the operation as a JSON array in grid order.
        assertEquals(List.of("[901,902]"), selectBIds);
        assertCleared(v);
    }

    /** A side's selection keeps every ticked row: an edit updates its row, a deselected row leaves. */
    @Test
    void sideSelectionKeepsItsTickedRows() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        tick(v, "b_", 1, "20");
        // Re-ticking 901 to 30 updates its entry in place, so the cache still lists 901 then 902
        // and the total is 30 + 20 = 50. The cached debitTotal matches the model total.
        tick(v, "b_", 0, "30");
        assertEquals(List.of(901L, 902L), cached(v, KEY));
        eq("50", v.getModel().getValue("b_totaldebitlocal"));
        eq("50", JSON.parseObject(v.getPageCache().get(KEY), ManualReconciliationVo.class).getDebitTotal());
        EntryGrid grid = v.getControl("b_entryentity");
        grid.selectRows(1);
        // Selecting row 1 and then clearing the selection removes only 902. Row 901 was ticked but
        // never selected, so it stays, and the total drops to 30.
        grid.selectRows();
        assertEquals(List.of(901L), cached(v, KEY));
        eq("30", v.getModel().getValue("b_totaldebitlocal"));
    }

    /** Manual reconciliation branches: own side missing, neither side fully ticked, unbalanced totals via the remark popup. */
    @Test
    void manualReconciliationBranches() {
        FormView v = acc();
        tick(v, "d_", 0, "20");
        // With only the counterparty ticked, the operation returns null and gives the own-side
        // tip.
        assertNull(v.invokeOperation("manualreconciliation"));
        assertEquals(List.of("请勾选本方凭证。"), v.getNotifications("tip"));
        tick(v, "b_", 0, "40");
        v.<EntryGrid>getControl("b_entryentity").selectRows(0);
        v.<EntryGrid>getControl("d_entryentity").selectRows(0);
        // Own 40 of 100 and counterparty 20 of 50 leave neither side fully ticked. The second tip
        // appears and no popup opens.
        assertNull(v.invokeOperation("manualreconciliation"));
        assertEquals("勾稽必须满足一方完全勾稽。", v.getNotifications("tip").get(1));
        assertTrue(v.getShownForms().isEmpty());
        // The counterparty now sits at its full 50 while the own side is at 40. The totals differ,
        // so the remark popup opens and success waits for ok().
        tick(v, "d_", 0, "50");
        assertNull(v.invokeOperation("manualreconciliation"));
        assertEquals(1, v.getShownForms().size());
        assertTrue(v.getNotifications("success").isEmpty());
        ok(v, "差额");
        assertEquals(List.of("“勾稽”完成。"), v.getNotifications("success"));
        eq("100", v.getModel().getValue("b_taoriamount", 0));
        assertCleared(v);
    }

    /** Job 4: next period through the remark popup, then reject, confirm, relieve and revoke on the ticked record. */
    @Test
    void recordOperations() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        // Moving to the next period always asks for a remark first; success and clearing come only
        // after ok().
        assertNull(v.invokeOperation("nextperiod"));
        assertTrue(v.getNotifications("success").isEmpty());
        ok(v, "转下期");
        assertCleared(v);
        // Each operation runs on 901 ticked again and must clear the state and reload the row at
        // its full balance.
        for (String op : List.of("rejectnextperiod", "cfrnextperiod", "relieve", "revoke")) {
            tick(v, "b_", 0, "50");
            assertTrue(v.invokeOperation(op).isSuccess());
            assertCleared(v);
            eq("100", v.getModel().getValue("b_taoriamount", 0));
        }
        // Only three success notices appear across five operations: next period, reject and
        // confirm. Relieve and revoke succeed without a notice, and no tip is shown.
        assertEquals(List.of("提交转下期成功。", "“驳回转下期”成功。", "审核转入下期成功。"), v.getNotifications("success"));
        assertTrue(v.getNotifications("tip").isEmpty());
    }

    /** Record operations are refused with no own row, a ticked or selected counterparty row, or a deleted record. */
    @Test
    void recordOperationRefusals() {
        FormView v = acc();
        // Relieve with nothing ticked is refused with the first tip.
        assertNull(v.invokeOperation("relieve"));
        tick(v, "d_", 0, "20");
        tick(v, "b_", 0, "50");
        // With a counterparty row ticked, next period is refused with the second tip before any
        // popup opens.
        assertNull(v.invokeOperation("nextperiod"));
        assertTrue(v.getShownForms().isEmpty());
        assertEquals(List.of("请选择要操作的数据。", "只能选择本方关联交易凭证。"), v.getNotifications("tip"));

        FormView g = acc();
        g.<EntryGrid>getControl("d_entryentity").selectRows(0);
        // Clearing the selection cache keeps the counterparty grid's row selection, so confirm is
        // still refused after own 901 is ticked.
        g.<Toolbar>getControl("toolbarap").click("baritemap6");
        tick(g, "b_", 0, "50");
        g.invokeOperation("cfrnextperiod");
        assertEquals(List.of("不允许勾选“对方凭证”。"), g.getNotifications("tip"));
        assertTrue(g.getNotifications("success").isEmpty());

        FormView d = acc();
        tick(d, "b_", 0, "50");
        DataStore.remove("ict_relacctrecord", 901L);
        // Record 901 is deleted after it was ticked, so revoke throws a KDBizException instead of
        // giving a tip.
        assertEquals("当前数据已经被删除，请点击刷新再重新勾选。", assertThrows(KDBizException.class, () -> d.invokeOperation("revoke")).getMessage());
    }

    /** Cancel next period is refused for a record not flagged isnextperiod and runs cannextperiod otherwise. */
    @Test
    void cancelNextPeriod() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        v.invokeOperation("cancelnextperiod");
        // Record 901 is not flagged isnextperiod, so cancel next period gives a tip.
        assertEquals(List.of("不能撤销转入下期，请重新勾选。"), v.getNotifications("tip"));
        FormView n = acc();
        // Record 902 carries the flag, so the same operation succeeds and clears the state.
        tick(n, "b_", 1, "20");
        n.invokeOperation("cancelnextperiod");
        assertEquals(List.of("撤销转入下期成功。"), n.getNotifications("success"));
        assertCleared(n);
    }

    /** A failed backend operation shows its first validation message, from the popup resume and from relieve. */
    @Test
    void failedBackendOperations() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        v.invokeOperation("nextperiod");
        // Record 901 is deleted while the popup is open, so the resumed operation fails. Its first
        // validation message names id 901, and no success notice appears.
        DataStore.remove("ict_relacctrecord", 901L);
        ok(v, "r");
        assertTrue(v.getNotifications("tip").get(0).contains("id 901"));
        assertTrue(v.getNotifications("success").isEmpty());

        FormView r = acc();
        tick(r, "b_", 0, "20");
        // Adds a fake entry for record 999 after the ticked one in the cached JSON. Relieve then
        // fails with a single tip naming 999 and still clears the state.
        r.getPageCache().put(KEY, r.getPageCache().get(KEY).replace("}]", "},{\"index\":1,\"recordId\":999}]"));
        assertFalse(r.invokeOperation("relieve").isSuccess());
        assertEquals(1, r.getNotifications("tip").size());
        assertTrue(r.getNotifications("tip").get(0).contains("id 999"));
        assertCleared(r);
    }

    /** Job 5: clear-selection drops the cache only, refresh also zeroes totals and reloads, closing returns the params. */
    @Test
    void refreshClearAndClose() {
        FormView v = acc();
        tick(v, "b_", 0, "50");
        tick(v, "d_", 0, "20");
        Toolbar tb = v.getControl("toolbarap");
        // This toolbar item drops both cache entries but leaves the totals as they were (still
        // 50).
        tb.click("baritemap6");
        assertNull(v.getPageCache().get(KEY));
        assertNull(v.getPageCache().get(DKEY));
        eq("50", v.getModel().getValue("b_totaldebitlocal"));
        tick(v, "b_", 0, "40");
        // Refresh zeroes the totals, drops the cache and reloads. It is the only operation
        // recorded as invoked.
        tb.click("refresh");
        assertCleared(v);
        assertEquals(List.of("refresh"), v.getInvokedOperations());
        v.close();
        // Closing returns the form's own custom parameters, autoParam included.
        assertEquals(v.getFormShowParameter().getCustomParams(), v.getReturnData());
        assertTrue(((Map<?, ?>) v.getReturnData()).containsKey("autoParam"));
    }
}
