/* Stand-in for the host platform's DynamicObject: one entity, entry or query row holding its values. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.DataStore;
import host.Query;

/**
 * A name that is neither a property, nor "x_id" of a basedata, nor a dotted path gives null in
 * this stub, while the platform's DynamicObject throws for a property its type does not define.
 */
public class DynamicObject implements Serializable {
    private static final DynamicObjectType UNTYPED = new DynamicObjectType("");
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? UNTYPED : type;
        for (DynamicProperty p : this.type.getProperties().values()) {
            values.put(p.getName(), switch (p.getKind()) {
                case "long" -> 0L;
                case "int" -> 0;
                case "decimal" -> BigDecimal.ZERO;
                case "boolean" -> false;
                case "text", "mulcombo" -> "";
                case "entry", "mulbasedata" -> new DynamicObjectCollection(p.getEntryType());
                default -> null;
            });
        }
    }

    /** Exact key first; a basedata held as an id is resolved; "x_id" gives a basedata's id; "a.b" navigates. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            Object v = values.get(name);
            return v != null && !(v instanceof DynamicObject) && basedata(name)
                    ? DataStore.get(type.getProperty(name).getTarget(), v) : v;
        }
        if (name.endsWith("_id") && basedata(name.substring(0, name.length() - 3))) {
            Object v = values.get(name.substring(0, name.length() - 3));
            return v instanceof DynamicObject d ? d.getLong("id") : v == null ? 0L : v;
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        if ("id".equals(rest) && basedata(head)) {
            return get(head + "_id");
        }
        Object v = get(head);
        if (v instanceof DynamicObjectCollection c) {
            v = c.isEmpty() ? null : c.get(0);
        }
        return v instanceof DynamicObject d ? d.get(rest) : null;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id") && basedata(name.substring(0, name.length() - 3))) {
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        values.put(name, p == null ? value : convert(p, value));
    }

    public long getLong(String name) {
        return DataStore.id(basedata(name) ? get(name + "_id") : get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : String.valueOf(v);
    }

    public boolean getBoolean(String name) {
        return Query.bool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private boolean basedata(String name) {
        DynamicProperty p = type.getProperty(name);
        return p != null && "basedata".equals(p.getKind());
    }

    private static Object convert(DynamicProperty p, Object v) {
        switch (p.getKind()) {
            case "text": return v instanceof Number || v instanceof Boolean ? v.toString() : v;
            case "long": return v == null ? null : DataStore.id(v);
            case "int": return v == null ? null : (int) DataStore.id(v);
            case "decimal": return toDecimal(v);
            case "boolean": return Query.bool(v);
            case "date": return toDate(v);
            case "basedata":
                if (v == null || v instanceof DynamicObject) {
                    return v;
                }
                long id = DataStore.id(v);
                return id == 0L ? null : id;
            case "entry":
                if (v instanceof DynamicObjectCollection c) {
                    return c;
                }
                DynamicObjectCollection rows = new DynamicObjectCollection(p.getEntryType());
                Query.list(v).forEach(o -> rows.add((DynamicObject) o));
                return rows;
            case "mulbasedata":
                DynamicObjectCollection items = new DynamicObjectCollection(p.getEntryType());
                for (Object o : Query.list(v)) {
                    DynamicObject row = new DynamicObject(p.getEntryType());
                    boolean isRow = o instanceof DynamicObject d && d.type.getProperty("fbasedataid") != null;
                    row.set("fbasedataid", isRow ? ((DynamicObject) o).values.get("fbasedataid") : o);
                    items.add(row);
                }
                return items;
            default: return v;
        }
    }

    private static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        return v instanceof Number n ? new Date(n.longValue()) : v.toString().isBlank() ? null : Query.date(v.toString());
    }
}
