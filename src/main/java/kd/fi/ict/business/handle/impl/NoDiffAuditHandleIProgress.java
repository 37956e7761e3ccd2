package kd.fi.ict.business.handle.impl;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

/** Opens the progress form for the no-difference items (option variable nodiffparam). */
public class NoDiffAuditHandleIProgress {

    public static void showOpBatchForm(IFormView view, FormOperate operate, CloseCallBack closeCallBack) {
        AutoReconHandleIProgress.showOpBatchForm(view, operate, closeCallBack, "nodiffparam");
    }
}
