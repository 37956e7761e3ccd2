/* Stand-in for the host platform's form data model: the header object and its entries, with value conversion and change events. */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * getDataEntity(includeEntry) ignores its argument in this stub and always gives the same header
 * object with its entry collections, while the platform's model uses the flag to decide whether
 * entry rows are included.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject data;
    private final Consumer<PropertyChangedArgs> changed;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean init;
    private boolean dataChanged;

    /** changed: told of every value change made outside beginInit/endInit. */
    protected AbstractFormDataModel(DynamicObjectType type, Consumer<PropertyChangedArgs> changed) {
        data = new DynamicObject(type);
        this.changed = changed;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicProperty entry = entryOf(key);
        return (entry == null ? data : getEntryEntity(entry.getName()).get(rowIndex(entry, row))).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        if (key.endsWith("_id") && getProperty(key) == null) {
            setValue(key.substring(0, key.length() - 3), value, row);
            return;
        }
        DynamicProperty entry = entryOf(key);
        int index = entry == null ? -1 : rowIndex(entry, row);
        DynamicObject obj = entry == null ? data : getEntryEntity(entry.getName()).get(index);
        Object old = obj.get(key);
        set(obj, key, value);
        Object now = obj.get(key);
        if (init || Objects.equals(comparable(old), comparable(now))) {
            return;
        }
        dataChanged = true;
        changed.accept(new PropertyChangedArgs(getProperty(key), new ChangeData[]{new ChangeData(obj, index, old, now)}));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return data.getDynamicObjectCollection(entryName);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicProperty getProperty(String key) {
        DynamicProperty entry = entryOf(key);
        return (entry == null ? data.getDataEntityType() : entry.getEntryType()).getProperty(key);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public void putContextVariable(String key, Object value) {
        // the stand-in keeps no context variables
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    /** Appends one entry row per row of the setter, converting values as setValue does. */
    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (Map<String, Object> values : setter.rows) {
            DynamicObject row = rows.addNew();
            values.forEach((k, v) -> set(row, k, v));
        }
    }

    /** The entry holding the field (or, for "x_id", the basedata x), null for a header field. */
    private DynamicProperty entryOf(String key) {
        String base = key.endsWith("_id") ? key.substring(0, key.length() - 3) : key;
        for (DynamicProperty p : data.getDataEntityType().getProperties().values()) {
            if ("entry".equals(p.getKind())
                    && (p.getEntryType().getProperty(key) != null || p.getEntryType().getProperty(base) != null)) {
                return p;
            }
        }
        return null;
    }

    private int rowIndex(DynamicProperty entry, int row) {
        return row < 0 ? getEntryCurrentRowIndex(entry.getName()) : row;
    }

    /** DynamicObject converts the value; a model's decimal becomes zero for null. */
    private static void set(DynamicObject obj, String key, Object value) {
        DynamicProperty p = obj.getDataEntityType().getProperty(key);
        obj.set(key, value == null && p != null && "decimal".equals(p.getKind()) ? BigDecimal.ZERO : value);
    }

    /** A value as compared for change: decimals by value, objects by id, multi-select rows by their targets. */
    private static Object comparable(Object v) {
        if (v instanceof BigDecimal b) {
            return b.signum() == 0 ? BigDecimal.ZERO : b.stripTrailingZeros();
        }
        if (v instanceof DynamicObject d) {
            return d.getDataEntityType().getProperty("fbasedataid") == null ? d.getPkValue()
                    : comparable(d.get("fbasedataid"));
        }
        if (v instanceof Collection<?> c) {
            return c.stream().map(AbstractFormDataModel::comparable).toList();
        }
        return v;
    }
}
