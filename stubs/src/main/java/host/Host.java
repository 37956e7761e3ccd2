/* Stand-in machinery of the host platform: the entry for callers, which seeds data, logs in and opens forms, lists and reports. */
package host;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportView;

public final class Host {
    private Host() {
    }

    public static void seed(String resource) {
        DataStore.seed(resource);
    }

    public static void login(long userId, long orgId) {
        RequestContext.set(userId, orgId);
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    public static FormView open(FormShowParameter parameter) {
        return openChild(null, parameter);
    }

    public static ReportView openReport(String formId) {
        return (ReportView) open(formId);
    }

    public static ListView openList(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        return openList(parameter);
    }

    public static ListView openList(ListShowParameter parameter) {
        return (ListView) open(parameter);
    }

    /**
     * Opens a form (a report when its metadata has "columns"; a list for a ListShowParameter) as the child of
     * parent, which its close callback then reaches. A form gets initialize, registerListener,
     * afterCreateNewData, beforeBindData, afterBindData; a list initialize, registerListener,
     * filterContainerInit, then its first load.
     */
    public static FormView openChild(IFormView parent, FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter list) {
            ListView view = start(new ListView(list), parent);
            view.initFilterContainer();
            view.refresh();
            return view;
        }
        String formId = parameter.getFormId();
        FormView view = start(Metadata.form(formId).containsKey("columns") ? new ReportView(parameter)
                : new FormView(parameter, formId, "plugins"), parent);
        EventObject e = new EventObject(view);
        view.fire(p -> p.afterCreateNewData(e));
        view.fire(p -> p.beforeBindData(e));
        view.fire(p -> p.afterBindData(e));
        return view;
    }

    /** Gives one imported row to the bill's plug-ins (after their initialize); returns the row as they left it. */
    public static Map<String, Object> importRow(String formId, Map<String, Object> row) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        FormView view = new FormView(parameter, formId, "plugins");
        view.fire(AbstractFormPlugin::initialize);
        BeforeImportDataEventArgs args = new BeforeImportDataEventArgs(row);
        view.fire(AbstractBillPlugIn.class, p -> p.beforeImportData(args));
        return args.getSourceData();
    }

    private static <V extends FormView> V start(V view, IFormView parent) {
        view.setParent(parent);
        view.fire(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(view);
        view.fire(p -> p.registerListener(e));
        return view;
    }
}
