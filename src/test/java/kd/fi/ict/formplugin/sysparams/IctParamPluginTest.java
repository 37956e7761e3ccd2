/*
 * Tests the saving of the "ict_param" system-parameter form. open() starts the form for an org, or
 * for none, and sets the crosscheck value. refusal() runs save and returns the KDBizException
 * message it must throw. seedVouchers() seeds orgs, books, vouchers, linked records and saved
 * parameter rows for the crosscheck tests.
 */
package kd.fi.ict.formplugin.sysparams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.DataStore;
import host.Host;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.fi.ict.HostTestCase;

class IctParamPluginTest extends HostTestCase {
    private static IFormView open(Long org, String crosscheck) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ict_param");
        // The orgid parameter is set only when the org is not null, so a null org exercises the
        // form's missing-org path.
        if (org != null) {
            p.setCustomParam("orgid", org);
        }
        IFormView v = Host.open(p);
        v.getModel().setValue("crosscheck", crosscheck);
        return v;
    }

    private static String refusal(Long org, String crosscheck) {
        IFormView v = open(org, crosscheck);
        return assertThrows(KDBizException.class, () -> v.invokeOperation("save")).getMessage();
    }

    /** New data lists every book type and preselects the configured ones, else the primary one. */
    @Test
    void newDataPresetsBookTypes() {
        IFormView v = open(100L, "3");
        MulComboEdit combo = v.getControl("acctbookstype");
        // All three seeded book types are offered.
        assertEquals(Set.of("237528347981256704", "11", "12"),
                combo.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toSet()));
        // The saved value preselects BT and 11.
        assertEquals("237528347981256704,11", v.getModel().getValue("acctbookstype"));
        // After the stored parameter data is overwritten with an empty object, the preselection
        // falls back to BT alone.
        DB.execute(DBRoute.of("sys"), "UPDATE t_bas_sysparameter SET FDATA = ?", new Object[]{"{}"});
        assertEquals("237528347981256704", open(100L, "3").getModel().getValue("acctbookstype"));
    }

    /** Leaving a saved 3 lists the submitted linked vouchers of the org's scope from its books' earliest current period. */
    @Test
    void leavingLevel3RefusedWithVouchers() {
        seedVouchers();
        String msg = refusal(100L, "1");
        // Extracts the voucher numbers that follow the marker in the message and splits them on
        // its separator. Only V1 and V2 of the six seeded vouchers may be named. V3 has status
        // "A", and V4 has no linked record.
        assertEquals(Set.of("V1", "V2"), Set.of(msg.replaceAll(".*凭证编号：(.*)）.*", "$1").split("、")));
    }

    /** Allowed without such vouchers, from another saved value or to 3; level 2 is refused too; no org is refused. */
    @Test
    void crosscheckChangeBranches() {
        seedVouchers();
        // Changing org 100 to level 2 is refused as well, with V1 named.
        assertTrue(refusal(100L, "2").contains("V1"));
        assertTrue(open(100L, "3").invokeOperation("save").isSuccess());
        assertTrue(open(102L, "1").invokeOperation("save").isSuccess());
        // Gives org 101 a saved crosscheck of "2", after which changing it to "1" saves.
        DataStore.seedJson("""
            {"t_bas_sysparameter": [{"FID": 3, "FORGID": 101, "FPARAMID": 1, "FVIEWTYPEID": "10", "FDATA": {"crosscheck": "2"}}]}""");
        assertTrue(open(101L, "1").invokeOperation("save").isSuccess());
        // With no orgid parameter, save is refused with the missing-org message.
        assertEquals("组织信息不存在。", refusal(null, "1"));
    }

    private static void seedVouchers() {
        // Org 104 sits under 102 and owns book 504 with current period 303. Vouchers V1 to V6
        // differ in status and period, and only some are linked by account or cash-flow records.
        // Org 102 has a saved crosscheck of "3".
        DataStore.seedJson("""
            {"bos_org": [{"id": 104, "number": "B1", "parent": 102}],
             "gl_accountbook": [{"id": 504, "org": 104, "curperiod": 303, "isbizunit": true}],
             "gl_voucher": [{"id": 1, "billno": "V1", "billstatus": "B", "period": 302},
              {"id": 2, "billno": "V2", "billstatus": "B", "period": 310},
              {"id": 3, "billno": "V3", "billstatus": "A", "period": 303},
              {"id": 4, "billno": "V4", "billstatus": "B", "period": 303},
              {"id": 5, "billno": "V5", "billstatus": "B", "period": 302},
              {"id": 6, "billno": "V6", "billstatus": "B", "period": 302}],
             "ict_relacctrecord": [{"org": 101, "voucherid": 1}, {"org": 101, "voucherid": 3}, {"org": 104, "voucherid": 6}],
             "ict_relcfrecord": [{"org": 103, "voucherid": 2}, {"org": 102, "voucherid": 5}],
             "t_bas_sysparameter": [{"FID": 2, "FORGID": 102, "FPARAMID": 1, "FVIEWTYPEID": "10", "FDATA": {"crosscheck": "3"}}]}""");
    }
}
