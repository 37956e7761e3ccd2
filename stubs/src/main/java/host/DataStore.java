/* Stand-in machinery of the host platform: the in-memory rows of every entity, its H2 database and JSON seeding. */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public final class DataStore {
    /** Share locks held in this process (ShareLockService). */
    public static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();
    private static Connection h2;

    private DataStore() {
    }

    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, k -> new CopyOnWriteArrayList<>());
    }

    public static DynamicObject get(String entity, Object id) {
        long key = id(id);
        return rows(entity).stream().filter(r -> id(r.getPkValue()) == key).findFirst().orElse(null);
    }

    /** Adds the row, or replaces the stored row with the same id; a row without id gets a new one. */
    public static void add(String entity, DynamicObject row) {
        if (id(row.getPkValue()) == 0L) {
            row.set("id", DB.genLongId(entity));
        }
        List<DynamicObject> rows = rows(entity);
        long key = id(row.getPkValue());
        for (int i = 0; i < rows.size(); i++) {
            if (id(rows.get(i).getPkValue()) == key) {
                rows.set(i, row);
                return;
            }
        }
        rows.add(row);
    }

    public static void remove(String entity, Object id) {
        long key = id(id);
        rows(entity).removeIf(r -> id(r.getPkValue()) == key);
    }

    /** Empties the rows, the H2 tables, the caller's ThreadCache and the share locks. */
    public static synchronized void clear() {
        ROWS.clear();
        LOCKS.clear();
        ThreadCache.clear();
        if (h2 != null) {
            exec("DROP ALL OBJECTS");
            exec(text("host/ddl.sql"));
        }
    }

    public static void seed(String classpathResource) {
        seedJson(text(classpathResource));
    }

    /** {"entity": [{prop: value}], "t_table": [{COLUMN: value}]}: entity rows go to the store, table rows to H2. */
    public static void seedJson(String json) {
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> e : root.entrySet()) {
            for (Object r : (List<?>) e.getValue()) {
                JSONObject row = (JSONObject) r;
                if (e.getKey().startsWith("t_")) {
                    List<Object> params = new ArrayList<>();
                    row.values().forEach(v -> params.add(v instanceof JSON ? JSON.toJSONString(v) : v));
                    DB.execute(DBRoute.of("sys"), "INSERT INTO " + e.getKey() + " (" + String.join(",", row.keySet())
                            + ") VALUES (" + "?,".repeat(row.size() - 1) + "?)", params.toArray());
                } else {
                    add(e.getKey(), build(Metadata.entity(e.getKey()), row));
                }
            }
        }
    }

    /** The shared H2 connection, created with the platform tables on first use. */
    public static synchronized Connection h2() {
        if (h2 == null) {
            try {
                h2 = DriverManager.getConnection("jdbc:h2:mem:host;DB_CLOSE_DELAY=-1");
            } catch (SQLException ex) {
                throw new IllegalStateException(ex);
            }
            exec(text("host/ddl.sql"));
        }
        return h2;
    }

    /** An id as long: numbers, numeric strings (decimals truncated) and objects (their pk); empty gives 0. */
    public static long id(Object v) {
        if (v instanceof DynamicObject d) {
            return id(d.getPkValue());
        }
        if (v instanceof Number n) {
            return n.longValue();
        }
        return v == null || v.toString().isBlank() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    private static DynamicObject build(DynamicObjectType t, JSONObject json) {
        DynamicObject o = new DynamicObject(t);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            DynamicProperty p = t.getProperty(e.getKey());
            if (p == null) {
                throw new IllegalArgumentException("Unknown property " + e.getKey() + " of " + t.getName());
            }
            if ("entry".equals(p.getKind())) {
                for (Object r : (List<?>) e.getValue()) {
                    o.getDynamicObjectCollection(p.getName()).add(build(p.getEntryType(), (JSONObject) r));
                }
            } else {
                o.set(p.getName(), e.getValue());
            }
        }
        if (id(o.getPkValue()) == 0L) {
            o.set("id", DB.genLongId(t.getName()));
        }
        return o;
    }

    private static void exec(String sql) {
        try (Statement st = h2().createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String text(String resource) {
        try (InputStream in = DataStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + resource);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
