/*
 * Drives a modal batch form. A caller opens it with the operation key, an option variable name and
 * that variable's item list, then reads the results in its close callback. When the form binds
 * data, it runs the operation on ict_verifyscheme once per item, each time with an option holding
 * just that item, and caches the outcomes as JSON in the page cache. Closing reads them back and
 * returns them to the parent, so the results pass between the two events only through that cache
 * entry.
 */
package kd.fi.ict.business.handle.impl;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.ict.business.handle.ProgressResult;

/**
 * The progress form (ict_opbatchprogress): runs the operation once per reconciliation item
 * ("own,opp,scheme,currency,transtype,period,booktype") and hands the List<ProgressResult> back on close.
 */
public class AutoReconHandleIProgress extends AbstractFormPlugin {
    /**
     * Page cache key for the JSON-encoded results between afterBindData and beforeClosed.
     */
    private static final String RESULTS = "results";

    public static void showOpBatchForm(IFormView view, FormOperate operate, CloseCallBack closeCallBack) {
        // This caller's items travel in the autoScheme option variable.
        showOpBatchForm(view, operate, closeCallBack, "autoScheme");
    }

    static void showOpBatchForm(IFormView view, FormOperate operate, CloseCallBack closeCallBack, String variable) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ict_opbatchprogress");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("operatekey", operate.getOperateKey());
        param.setCustomParam("variable", variable);
        // The variable's value is passed on unchanged; afterBindData parses it as a JSON array of
        // strings.
        param.setCustomParam("items", operate.getOption().getVariableValue(variable));
        param.setCloseCallBack(closeCallBack);
        view.showForm(param);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter param = getView().getFormShowParameter();
        String operateKey = (String) param.getCustomParam("operatekey");
        String variable = (String) param.getCustomParam("variable");
        // Items run one by one, in list order, while the form binds its data.
        List<ProgressResult> results = JSON.parseArray((String) param.getCustomParam("items"), String.class).stream()
                .map(item -> {
                    OperateOption option = OperateOption.create();
                    // Each operation sees a one-element array holding only its item under the same
                    // variable name, e.g. item "11,12,13,14" is passed as ["11,12,13,14"].
                    option.setVariableValue(variable, JSON.toJSONString(Collections.singletonList(item)));
                    OperationResult result = OperationServiceHelper.executeOperate(operateKey, "ict_verifyscheme",
                            new Object[]{Long.valueOf(item.split(",")[2])}, option);
                    // The message is the first validation error, if any, and otherwise the
                    // operation's own message.
                    String msg = result.getValidateResult().getValidateErrors().stream()
                            .flatMap(error -> error.getAllErrorInfo().stream()).map(OperateErrorInfo::getMessage)
                            .findFirst().orElse(result.getMessage());
                    return new ProgressResult(result.isSuccess(), msg);
                }).collect(Collectors.toList());
        // Stored as JSON because the page cache holds strings; beforeClosed decodes it.
        getPageCache().put(RESULTS, JSON.toJSONString(results));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // ProgressResult has no no-arg constructor, so each entry is rebuilt from its result and
        // msg keys rather than bound directly.
        getView().returnDataToParent(JSON.parseArray(getPageCache().get(RESULTS)).stream().map(o -> (JSONObject) o)
                .map(o -> new ProgressResult(o.getBooleanValue("result"), o.getString("msg")))
                .collect(Collectors.toList()));
    }
}
