/*
 * Opens one gl_voucher by id and passes the org as the orgId custom parameter; newTab opens it in
 * a new main-page tab, otherwise in a modal dialog.
 */
package kd.fi.ict.util;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class VoucherUtils {

    public static void hyperLinkSingleVoucher(long orgId, long voucherId, IFormView view, boolean newTab) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("gl_voucher");
        param.setPkId(voucherId);
        param.setCustomParam("orgId", orgId);
        param.getOpenStyle().setShowType(newTab ? ShowType.MainNewTabPage : ShowType.Modal);
        view.showForm(param);
    }
}
