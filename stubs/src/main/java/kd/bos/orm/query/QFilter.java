/* Stand-in for the host platform's QFilter: a condition on a property path, with and/or nested filters. */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final boolean express;
    private final List<String> ops = new ArrayList<>();
    private final List<QFilter> nested = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    /** isExpressValue: property and value are both literals, e.g. ("1", "=", "0", true) matches nothing. */
    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.express = isExpressValue;
    }

    public QFilter and(QFilter filter) {
        return nest("and", filter);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        return nest("or", filter);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** This condition alone plus every and-nested filter, flattened. */
    public QFilter[] recombine() {
        List<QFilter> out = new ArrayList<>();
        out.add(new QFilter(property, cp, value, express));
        for (int i = 0; i < ops.size(); i++) {
            if ("and".equals(ops.get(i))) {
                out.addAll(List.of(nested.get(i).recombine()));
            }
        }
        return out.toArray(new QFilter[0]);
    }

    /**
     * Stand-in evaluation: values(path) gives the candidate values of a path; the condition holds when any
     * candidate matches. Nested filters apply in the order they were added: (a and b) or (c and d).
     */
    public boolean test(Function<String, List<Object>> values) {
        boolean r = express ? match(property) : values.apply(property).stream().anyMatch(this::match);
        for (int i = 0; i < ops.size(); i++) {
            boolean n = nested.get(i).test(values);
            r = "and".equals(ops.get(i)) ? r && n : r || n;
        }
        return r;
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private QFilter nest(String op, QFilter filter) {
        if (filter != null) {
            ops.add(op);
            nested.add(filter);
        }
        return this;
    }

    private boolean match(Object c) {
        String op = cp.trim().toLowerCase();
        if (value instanceof QEmptyValue) {
            boolean empty = c == null || c.toString().isBlank() || eq(c, 0);
            return op.startsWith("!") || op.equals("<>") || op.startsWith("not") ? !empty : empty;
        }
        switch (op) {
            case "=": return eq(c, value);
            case "!=", "<>": return !eq(c, value);
            case "in": return Query.list(value).stream().anyMatch(v -> eq(c, v));
            case "not in": return Query.list(value).stream().noneMatch(v -> eq(c, v));
            default:
                Integer k = Query.cmp(c, value);
                if (k == null) {
                    return false;
                }
                switch (op) {
                    case ">": return k > 0;
                    case ">=": return k >= 0;
                    case "<": return k < 0;
                    case "<=": return k <= 0;
                    default: throw new IllegalArgumentException("Unsupported operator " + cp);
                }
        }
    }

    private static boolean eq(Object a, Object b) {
        Integer k = Query.cmp(a, b);
        return k != null && k == 0;
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("p", property);
        o.put("c", cp);
        o.put("v", encode(value));
        o.put("x", express);
        JSONArray n = new JSONArray();
        for (int i = 0; i < ops.size(); i++) {
            JSONArray pair = new JSONArray();
            pair.add(ops.get(i));
            pair.add(nested.get(i).toJson());
            n.add(pair);
        }
        o.put("n", n);
        return o;
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter f = new QFilter(o.getString("p"), o.getString("c"), decode(o.get("v")), o.getBooleanValue("x"));
        for (Object n : o.getJSONArray("n")) {
            f.nest(((JSONArray) n).getString(0), fromJson(((JSONArray) n).getJSONObject(1)));
        }
        return f;
    }

    /** A value as [type, payload...], so that its Java type survives the round trip. */
    private static Object encode(Object v) {
        if (v instanceof DynamicObject d) {
            return encode(d.getPkValue());
        }
        if (v == null) {
            return null;
        }
        JSONArray a = new JSONArray();
        if (v instanceof QEmptyValue) {
            a.add("Empty");
        } else if (v instanceof Date d) {
            a.add("Date");
            a.add(d.getTime());
        } else if (v instanceof Collection || v.getClass().isArray()) {
            a.add(v instanceof Set ? "Set" : v instanceof Collection ? "List" : "Array");
            Query.list(v).forEach(x -> a.add(encode(x)));
        } else {
            a.add(v.getClass().getSimpleName());
            a.add(v.toString());
        }
        return a;
    }

    private static Object decode(Object o) {
        if (o == null) {
            return null;
        }
        JSONArray a = (JSONArray) o;
        String type = a.getString(0);
        String s = a.size() > 1 ? a.getString(1) : null;
        switch (type) {
            case "Empty": return QEmptyValue.value;
            case "Date": return new Date(a.getLongValue(1));
            case "Long": return Long.valueOf(s);
            case "Integer": return Integer.valueOf(s);
            case "BigDecimal": return new BigDecimal(s);
            case "Double": return Double.valueOf(s);
            case "Boolean": return Boolean.valueOf(s);
            case "Set", "List", "Array":
                List<Object> l = new ArrayList<>();
                for (int i = 1; i < a.size(); i++) {
                    l.add(decode(a.get(i)));
                }
                return "Set".equals(type) ? new LinkedHashSet<>(l) : "List".equals(type) ? l : l.toArray();
            default: return s;
        }
    }
}
