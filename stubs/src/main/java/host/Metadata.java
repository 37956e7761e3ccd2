/* Stand-in machinery of the host platform: reads entity and form metadata (metadata/<id>.json) and builds types. */
package host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.DynamicProperty;

public final class Metadata {
    private static final Map<String, JSONObject> FORMS = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final Set<String> KINDS =
            Set.of("text", "long", "int", "decimal", "date", "boolean", "mulcombo", "basedata", "mulbasedata");

    private Metadata() {
    }

    public static JSONObject form(String id) {
        return FORMS.computeIfAbsent(id, k -> JSON.parseObject(DataStore.text("metadata/" + k + ".json"), Feature.OrderedField));
    }

    public static DynamicObjectType entity(String id) {
        return TYPES.computeIfAbsent(id, k -> type(k, form(k).getJSONObject("fields")));
    }

    /** Builds a type from a fields object; every type gets an "id" (long) property first. */
    public static DynamicObjectType type(String name, JSONObject fields) {
        DynamicObjectType t = new DynamicObjectType(name);
        Map<String, DynamicProperty> props = t.getProperties();
        props.put("id", new DynamicProperty("id", "long", null, null));
        if (fields == null) {
            return t;
        }
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            String n = f.getKey();
            if (f.getValue() instanceof JSONObject nested) {
                props.put(n, new DynamicProperty(n, "entry", null, type(n, nested)));
                continue;
            }
            String[] kind = f.getValue().toString().split(":", 2);
            if (!KINDS.contains(kind[0])) {
                throw new IllegalArgumentException("Unknown kind " + f.getValue() + " of " + name + "." + n);
            }
            String target = kind.length > 1 ? kind[1] : null;
            DynamicObjectType rowType = null;
            if ("mulbasedata".equals(kind[0])) {
                rowType = new DynamicObjectType(n);
                rowType.getProperties().put("fbasedataid", new DynamicProperty("fbasedataid", "basedata", target, null));
            }
            props.put(n, new DynamicProperty(n, kind[0], target, rowType));
        }
        return t;
    }
}
