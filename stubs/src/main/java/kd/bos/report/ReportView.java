/* Stand-in for the host platform's report view: a form whose filter fields make the report's query parameter. */
package kd.bos.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Metadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {
    private final ReportQueryParam queryParam = new ReportQueryParam();

    public ReportView(FormShowParameter parameter) {
        super(parameter, parameter.getFormId(), "plugins");
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    /**
     * Stand-in: the user clicks query. The filter takes the model's values (multi-select fields as their
     * target objects); false when a plug-in's verifyQuery refuses, else beforeQuery fires.
     */
    public boolean query() {
        Map<String, Object> values = new HashMap<>();
        DynamicObject data = getModel().getDataEntity();
        for (DynamicProperty p : data.getDataEntityType().getProperties().values()) {
            Object v = data.get(p.getName());
            if ("mulbasedata".equals(p.getKind())) {
                DynamicObjectCollection targets = new DynamicObjectCollection(Metadata.entity(p.getTarget()));
                ((DynamicObjectCollection) v).forEach(row -> targets.add(row.getDynamicObject("fbasedataid")));
                v = targets;
            }
            values.put(p.getName(), v);
        }
        queryParam.setFilter(new FilterInfo(values));
        List<AbstractFormPlugin> plugins = getPlugins();
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.get(i) instanceof AbstractReportFormPlugin r && !r.verifyQuery(queryParam)) {
                return false;
            }
        }
        fire(AbstractReportFormPlugin.class, p -> p.beforeQuery(queryParam));
        return true;
    }

    /** Stand-in: a report queries again. */
    @Override
    public void refresh() {
        query();
    }

    /** Stand-in: the user applies a saved filter scheme; its non-null values go to the model. */
    public void applyFilterScheme(Map<String, Object> scheme) {
        DynamicObject schemeObject = new DynamicObject(getModel().getDataEntity().getDataEntityType());
        scheme.forEach((k, v) -> {
            if (v != null) {
                schemeObject.set(k, v);
                getModel().setValue(k, v);
            }
        });
        fire(AbstractReportFormPlugin.class, p -> p.afterSetModelValue(schemeObject));
    }
}
