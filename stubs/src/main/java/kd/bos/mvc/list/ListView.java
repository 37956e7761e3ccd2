/* Stand-in for the host platform's list view: the filter panel, the list query and the loaded rows of one entity. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Metadata;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {
    private final Map<String, List<Object>> panel = new LinkedHashMap<>();
    private final List<FilterColumn> columns = new ArrayList<>();
    private ListDataProvider provider;
    private DynamicObjectCollection rows;
    private int loadCount;

    public ListView(ListShowParameter parameter) {
        super(parameter, parameter.getBillFormId(), "listPlugins");
    }

    public ListModel getListModel() {
        return new ListModel();
    }

    /** The list's model: the listed entity. */
    public class ListModel {
        public String getEntityId() {
            return ListView.this.getEntityId();
        }
    }

    @Override
    public String getBillFormId() {
        return getEntityId();
    }

    @Override
    public Map<String, List<Object>> getFilterValues() {
        return panel;
    }

    /** Stand-in: the user sets a column of the filter panel. */
    public void setFilterValue(String fieldName, Object... values) {
        panel.put(fieldName, new ArrayList<>(Arrays.asList(values)));
    }

    /**
     * Fires filterContainerInit with a column per metadata "filters" entry, the main org's defaulting to the
     * login org; the panel takes their defaults.
     */
    public void initFilterContainer() {
        List<Object> fields = meta.getJSONArray("filters");
        String mainOrg = meta.getString("mainOrg") + ".";
        for (Object field : fields == null ? List.of() : fields) {
            CommonFilterColumn column = new CommonFilterColumn(field.toString());
            if (field.toString().startsWith(mainOrg)) {
                column.setDefaultValue(String.valueOf(RequestContext.get().getOrgId()));
            }
            columns.add(column);
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(columns);
        fire(AbstractListPlugin.class, p -> p.filterContainerInit(args));
        for (FilterColumn c : columns) {
            CommonFilterColumn column = (CommonFilterColumn) c;
            panel.put(column.getFilterFieldName(), new ArrayList<>(column.getDefaultValues()));
        }
    }

    /** Stand-in: the filter panel's column of the field, as the plug-ins left it. */
    public CommonFilterColumn getFilterColumn(String fieldName) {
        return (CommonFilterColumn) columns.stream().filter(c -> ((CommonFilterColumn) c).getFilterFieldName().equals(fieldName))
                .findFirst().orElse(null);
    }

    /** Stand-in: the user clicks search; plug-ins may change the panel's values before the list loads. */
    @SuppressWarnings("unchecked")
    public void search() {
        List<Map<String, Object>> custom = new ArrayList<>();
        panel.forEach((k, v) -> custom.add(new HashMap<>(Map.of("fieldName", k, "value", new ArrayList<>(v)))));
        Map<String, Object> values = new HashMap<>(Map.of("customfilter", custom));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(values);
        fire(AbstractListPlugin.class, p -> p.filterContainerSearchClick(args));
        for (Object o : (List<Object>) values.get("customfilter")) {
            Map<String, Object> m = (Map<String, Object>) o;
            panel.put((String) m.get("fieldName"), new ArrayList<>((Collection<Object>) m.get("value")));
        }
        refresh();
    }

    /** Loads the list: the panel's filters, as setFilter leaves them, through the provider a plug-in sets or the default. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        QFilter mainOrg = null;
        String mainOrgField = meta.getString("mainOrg");
        for (Map.Entry<String, List<Object>> e : panel.entrySet()) {
            String field = e.getKey();
            List<Object> v = e.getValue();
            if (v.isEmpty()) {
                continue;
            }
            DynamicProperty p = Metadata.entity(getEntityId()).getProperty(field.split("\\.")[0]);
            QFilter f;
            if (v.size() == 1 && "".equals(v.get(0))) {
                f = new QFilter(field, "=", QEmptyValue.value);
            } else if (v.size() == 2 && p != null && "date".equals(p.getKind())) {
                f = new QFilter(field, ">=", v.get(0)).and(field, "<=", v.get(1));
            } else {
                f = v.size() == 1 ? new QFilter(field, "=", v.get(0)) : new QFilter(field, "in", new ArrayList<>(v));
            }
            if (mainOrgField != null && (field.equals(mainOrgField) || field.startsWith(mainOrgField + "."))) {
                mainOrg = f;
            } else {
                filters.add(f);
            }
        }
        SetFilterEvent e = new SetFilterEvent(null, filters, mainOrg);
        fire(AbstractListPlugin.class, p -> p.setFilter(e));
        if (e.getMainOrgQFilter() != null) {
            filters.add(e.getMainOrgQFilter());
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fire(AbstractListPlugin.class, p -> p.beforeCreateListDataProvider(args));
        provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        rows = provider.getData(getEntityId(), filters.toArray(new QFilter[0]));
        loadCount++;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** Stand-in: the provider the last load went through. */
    public ListDataProvider getListDataProvider() {
        return provider;
    }

    public int getLoadCount() {
        return loadCount;
    }

    /** Runs the operation on the selected rows: the stand-in list selects none. */
    @Override
    protected OperationResult run(String operateKey, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, getEntityId(), new Object[0], option);
    }

    /** Stand-in: the user opens a filter column's drop-down; gives the ids of the choices. */
    public List<Object> columnChoices(String fieldName) {
        SetFilterEvent e = new SetFilterEvent(fieldName, new ArrayList<>(), null);
        fire(AbstractListPlugin.class, p -> p.filterColumnSetFilter(e));
        return choices(fieldName, e.getQFilters());
    }

    /** Stand-in: the user opens a filter column's picker; gives the ids it offers. */
    public List<Object> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName);
        fire(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
        return choices(fieldName, e.getCustomQFilters());
    }

    /** Ids of the basedata target that the column's path (before ".id") reaches, matching the filters. */
    private List<Object> choices(String fieldName, List<QFilter> filters) {
        String target = getEntityId();
        for (String part : fieldName.replaceFirst("\\.id$", "").split("\\.")) {
            target = Metadata.entity(target).getProperty(part).getTarget();
        }
        return QueryServiceHelper.queryPrimaryKeys(target, filters.toArray(new QFilter[0]), null, -1);
    }

    /** Stand-in: the user clicks a link field of the row with this entry pk; true when a plug-in cancelled it. */
    public boolean hyperLinkClick(String fieldName, Object entryPk) {
        BillList list = new BillList(this, "billlistap", new ListSelectedRow(entryPk));
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, fieldName, -1));
        fire(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
        return args.isCancel();
    }
}
