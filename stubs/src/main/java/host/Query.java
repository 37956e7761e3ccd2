/* Stand-in machinery of the host platform: filter matching over property paths, flat query rows, value comparison. */
package host;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    /** values(path) gives the candidate values of a path (see QFilter.test). */
    public static boolean matches(QFilter[] filters, Function<String, List<Object>> values) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(values));
    }

    /** The stored objects of the entity that match the filters, sorted by orderBy ("id", "number desc", ...). */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : DataStore.rows(entity)) {
            if (matches(filters, p -> values(o, p))) {
                out.add(o);
            }
        }
        sort(out, orderBy);
        return out;
    }

    /**
     * Flat rows: one per entry/mulbasedata row that the selected paths reach (an empty one still gives a row,
     * with nulls); filters on paths inside such a row are evaluated against it. Values are keyed by alias or path.
     */
    public static DynamicObjectCollection flat(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = Metadata.entity(entity);
        List<String[]> cols = columns(entity, fields);
        List<String> prefixes = new ArrayList<>();
        cols.forEach(c -> collections(type, c[0], prefixes));
        prefixes.sort(Comparator.comparingInt(p -> p.split("\\.").length));
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (DynamicObject o : load(entity, null, orderBy)) {
            for (Map<String, DynamicObject> b : bindings(o, prefixes)) {
                if (!matches(filters, p -> values(o, b, p))) {
                    continue;
                }
                DynamicObject row = new DynamicObject();
                for (String[] c : cols) {
                    List<Object> v = values(o, b, c[0]);
                    row.set(c[1], v.isEmpty() ? null : v.get(0));
                }
                out.add(row);
                if (top > 0 && out.size() >= top) {
                    return out;
                }
            }
        }
        return out;
    }

    /** The selected columns as {path, key}; "*" or blank gives every top-level property outside entries. */
    public static List<String[]> columns(String entity, String fields) {
        List<String[]> cols = new ArrayList<>();
        if (fields == null || fields.isBlank() || "*".equals(fields.trim())) {
            for (DynamicProperty p : Metadata.entity(entity).getProperties().values()) {
                if (p.getEntryType() == null) {
                    cols.add(new String[]{p.getName(), p.getName()});
                }
            }
            return cols;
        }
        for (String f : fields.split(",")) {
            String[] w = f.trim().split("\\s+");
            if (!w[0].isEmpty()) {
                cols.add(new String[]{w[0], w[w.length - 1]});
            }
        }
        return cols;
    }

    /** The candidate values of a path: every row of the entries and mulbasedata it passes; a basedata gives its id. */
    public static List<Object> values(DynamicObject obj, String path) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.split("\\."), 0, out);
        return out;
    }

    /** Compares after normalising (numbers, numeric strings, booleans, dates, date strings); null when not comparable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Integer cmp(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof BigDecimal && b instanceof String s) {
            b = number(s);
        } else if (b instanceof BigDecimal && a instanceof String s) {
            a = number(s);
        } else if (a instanceof Date && b instanceof String s) {
            b = parse(s);
        } else if (b instanceof Date && a instanceof String s) {
            a = parse(s);
        }
        if (a == null || b == null) {
            return a == b ? Integer.valueOf(0) : null;
        }
        if (a instanceof Date x && b instanceof Date y) {
            return Long.compare(x.getTime(), y.getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.equals(b) ? Integer.valueOf(0) : null;
    }

    /** A collection or array as a list; null gives an empty list, any other value a list of itself. */
    public static List<Object> list(Object v) {
        List<Object> l = new ArrayList<>();
        if (v instanceof Collection<?> c) {
            l.addAll(c);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
        } else if (v != null) {
            l.add(v);
        }
        return l;
    }

    /** True for true, a non-zero number, "1" or "true" (any case). */
    public static boolean bool(Object v) {
        if (v instanceof Boolean b) {
            return b;
        }
        if (v instanceof Number n) {
            return n.intValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    public static Date date(String s) {
        String t = s.trim();
        try {
            return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + s);
        }
    }

    private static void collections(DynamicObjectType t, String path, List<String> out) {
        String prefix = "";
        for (String s : path.split("\\.")) {
            DynamicProperty p = t.getProperty(s);
            if (p == null || p.getEntryType() == null) {
                return;
            }
            prefix = prefix.isEmpty() ? s : prefix + "." + s;
            if (!out.contains(prefix)) {
                out.add(prefix);
            }
            t = p.getEntryType();
        }
    }

    private static List<Map<String, DynamicObject>> bindings(DynamicObject o, List<String> prefixes) {
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        out.add(new HashMap<>());
        for (String p : prefixes) {
            int dot = p.lastIndexOf('.');
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> b : out) {
                DynamicObject owner = dot < 0 ? o : b.get(p.substring(0, dot));
                List<DynamicObject> rows = owner == null ? List.of() : owner.getDynamicObjectCollection(p.substring(dot + 1));
                List<DynamicObject> each = rows.isEmpty() ? Collections.singletonList(null) : rows;
                for (DynamicObject r : each) {
                    Map<String, DynamicObject> m = new HashMap<>(b);
                    m.put(p, r);
                    next.add(m);
                }
            }
            out = next;
        }
        return out;
    }

    private static List<Object> values(DynamicObject o, Map<String, DynamicObject> bound, String path) {
        String best = null;
        for (String p : bound.keySet()) {
            if ((path.equals(p) || path.startsWith(p + ".")) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        if (best == null) {
            return values(o, path);
        }
        DynamicObject row = bound.get(best);
        List<Object> out = new ArrayList<>();
        if (row == null) {
            out.add(null);
        } else {
            collect(row, path.equals(best) ? new String[0] : path.substring(best.length() + 1).split("\\."), 0, out);
        }
        return out;
    }

    private static void collect(Object cur, String[] s, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection c) {
            c.forEach(r -> collect(r, s, i, out));
            return;
        }
        if (!(cur instanceof DynamicObject d)) {
            out.add(i == s.length ? cur : null);
            return;
        }
        DynamicObjectType t = d.getDataEntityType();
        boolean mulRow = t.getProperty("fbasedataid") != null;
        if (i == s.length) {
            out.add(mulRow ? d.get("fbasedataid_id") : d.getPkValue());
            return;
        }
        DynamicProperty p = t.getProperty(s[i]);
        if (p == null && mulRow) {
            List<String> via = new ArrayList<>(Arrays.asList(s));
            via.add(i, "fbasedataid");
            collect(d, via.toArray(new String[0]), i, out);
            return;
        }
        if (p == null) {
            String rest = String.join(".", Arrays.asList(s).subList(i, s.length));
            if (t.getName().isEmpty() || d.values().containsKey(rest) || s[i].endsWith("_id") && i == s.length - 1) {
                out.add(d.get(rest));
                return;
            }
            throw new IllegalArgumentException("Unknown property " + s[i] + " of " + t.getName());
        }
        if ("basedata".equals(p.getKind()) && (i == s.length - 1 || i == s.length - 2 && "id".equals(s[i + 1]))) {
            out.add(d.get(s[i] + "_id"));
            return;
        }
        collect(d.get(s[i]), s, i + 1, out);
    }

    private static void sort(List<DynamicObject> list, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> all = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> order(first(a, w[0]), first(b, w[0]));
            c = w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? c.reversed() : c;
            all = all == null ? c : all.thenComparing(c);
        }
        list.sort(all);
    }

    private static Object first(DynamicObject o, String path) {
        List<Object> v = values(o, path);
        return v.isEmpty() ? null : v.get(0);
    }

    private static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer k = cmp(a, b);
        return k != null ? k : a.toString().compareTo(b.toString());
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject d) {
            return norm(d.getPkValue());
        }
        if (v instanceof Boolean b) {
            return b ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number && !(v instanceof BigDecimal)) {
            return new BigDecimal(v.toString());
        }
        return v instanceof LocaleString || v instanceof Character ? v.toString() : v;
    }

    private static BigDecimal number(String s) {
        String t = s.trim();
        if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
            return bool(t) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parse(String s) {
        try {
            return date(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
