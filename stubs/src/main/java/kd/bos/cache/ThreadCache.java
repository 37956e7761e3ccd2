/* Stand-in for the host platform's ThreadCache: a per-thread map of cached values. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> MAP = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    public static Object get(String key) {
        return MAP.get().get(key);
    }

    /** The cached value, else the loader's (cached unless null; a loader that throws caches nothing). */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> loader) {
        Object v = MAP.get().get(key);
        if (v == null) {
            v = loader.get();
            if (v != null) {
                MAP.get().put(key, v);
            }
        }
        return (T) v;
    }

    public static void put(String key, Object value) {
        MAP.get().put(key, value);
    }

    public static void clear() {
        MAP.get().clear();
    }
}
