/* Stand-in for the host platform's form view: plug-ins, model and controls of an open form, and what it showed. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Metadata;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    protected final JSONObject meta;
    private final FormShowParameter parameter;
    private final String id;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final Map<String, List<String>> notifications = new HashMap<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Object[]> clientActions = new ArrayList<>();
    private final Map<String, Object> controlMetadata = new HashMap<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private Object returnData;
    private IFormView parent;

    /** Reads the metadata of id, builds the model from its fields and adds the plug-ins listed under pluginKey. */
    public FormView(FormShowParameter parameter, String id, String pluginKey) {
        this.parameter = parameter;
        this.id = id;
        meta = Metadata.form(id);
        parameter.getFormConfig().setCaption(new LocaleString(meta.getString("caption")));
        model = new AbstractFormDataModel(Metadata.type(id, meta.getJSONObject("fields")),
                a -> fire(p -> p.propertyChanged(a))) {
        };
        JSONArray classes = meta.getJSONArray(pluginKey);
        for (Object c : classes == null ? List.of() : classes) {
            try {
                addPlugin((AbstractFormPlugin) Class.forName(c.toString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Fires an event on the plug-ins of the given type by index, so plug-ins added meanwhile get it too. */
    public <P> void fire(Class<P> type, Consumer<P> event) {
        for (int i = 0; i < plugins.size(); i++) {
            if (type.isInstance(plugins.get(i))) {
                event.accept(type.cast(plugins.get(i)));
            }
        }
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        fire(AbstractFormPlugin.class, event);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void setParent(IFormView parent) {
        this.parent = parent;
    }

    @Override
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    /** A control of the type the metadata's "controls" names, else of the field's kind. */
    private Control createControl(String key) {
        JSONObject types = meta.getJSONObject("controls");
        DynamicProperty p = model.getProperty(key);
        String type = types != null && types.containsKey(key) ? types.getString(key) : p == null ? "" : p.getKind();
        return switch (type) {
            case "Label" -> new Label(this, key);
            case "Toolbar" -> new Toolbar(this, key);
            case "ReportList" -> new ReportList(this, key);
            case "entry" -> new EntryGrid(this, key);
            case "basedata" -> new BasedataEdit(this, key, p.getTarget());
            case "mulbasedata" -> new MulBasedataEdit(this, key, p.getTarget());
            case "decimal" -> new AmountEdit(this, key);
            case "mulcombo" -> new MulComboEdit(this, key);
            default -> new Control(this, key);
        };
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return id;
    }

    @Override
    public <T> T getService(Class<T> type) {
        // Unlike the platform's view, which sends client actions on to the browser, this proxy
        // only appends each {name, parameter} pair to clientActions, and any other service type
        // gives null.
        IClientViewProxy proxy = (name, param) -> clientActions.add(new Object[]{name, param});
        return type == IClientViewProxy.class ? type.cast(proxy) : null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // The value is only recorded for getVisible, while the platform's view also sends the
            // change to the client.
            this.visible.put(key, visible);
        }
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only recorded under its kind; the platform's view shows it to the user
        // instead.
        getNotifications("tip").add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        getNotifications("success").add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        getNotifications("error").add(message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The platform's view opens the form, but here the parameter is only recorded, so no view
        // and no plug-ins of the shown form are created.
        shownForms.add(parameter);
    }

    /**
     * Fires beforeDoOperation, then, unless cancelled, runs the operation on the view's data ("refresh" also
     * reloads the view) and fires afterDoOperation; null when cancelled.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        JSONObject names = meta.getJSONObject("operations");
        String name = names != null && names.containsKey(operateKey) ? names.getString(operateKey) : operateKey;
        FormOperate operate = new FormOperate(operateKey, new LocaleString(name), OperateOption.create());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = run(operateKey, operate.getOption());
        if ("refresh".equals(operateKey)) {
            refresh();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** The operation on a form's data entity. */
    protected OperationResult run(String operateKey, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, id, new DynamicObject[]{model.getDataEntity()}, option);
    }

    /** Stand-in: a form binds its data again. */
    public void refresh() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    /** Nothing to push: the stand-in has no client. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        // A later call for the same key replaces the earlier config in the map, and nothing
        // reaches a client, unlike the platform's view.
        controlMetadata.put(key, config);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Fires beforeClosed, then hands the returned data to the close callback when opened as a child with one. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin())
                    .closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        }
    }

    /** Stand-in: the notifications of one kind (tip, success, error). */
    public List<String> getNotifications(String kind) {
        return notifications.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public List<OperationResult> getOperationResults() {
        return operationResults;
    }

    /** Stand-in: the visibility last set for the key, null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Stand-in: the client actions added through IClientViewProxy, each {name, parameter}. */
    public List<Object[]> getClientActions() {
        return clientActions;
    }

    public Map<String, Object> getControlMetadata() {
        return controlMetadata;
    }

    public Object getReturnData() {
        return returnData;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    /** Stand-in: the client sends a custom event with these arguments. */
    public void fireCustomEvent(String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(this, eventArgs);
        fire(p -> p.customEvent(e));
    }
}
