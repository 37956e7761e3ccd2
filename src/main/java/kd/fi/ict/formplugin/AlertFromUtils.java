/*
 * Opens the remark popup modally and serves as its plugin. The caller's close callback receives
 * what the OK click returns, which is the remark field's value.
 */
package kd.fi.ict.formplugin;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/** The remark popup (ict_alertform): OK returns {remark: text} to the caller. */
public class AlertFromUtils extends AbstractFormPlugin {
    private static final String BTN_OK = "btnok";

    public static void openAlertFrom(IFormView view, CloseCallBack closeCallBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ict_alertform");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(closeCallBack);
        view.showForm(param);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click is never called for the OK button.
        addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // Only the btnok control reacts; any other click just passes through to the base class.
        if (e.getSource() instanceof Control control && BTN_OK.equals(control.getKey())) {
            // The data is returned before close, because the caller reads it when the popup
            // closes.
            getView().returnDataToParent(Collections.singletonMap("remark", getModel().getValue("remark")));
            getView().close();
        }
    }
}
