/* Stand-in for the host platform's FilterInfo: a report's filter values by field (basedata as objects). */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import host.DataStore;
import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo implements Serializable {
    private final HashMap<String, Object> values;

    public FilterInfo(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    /** A number, numeric text or object (its id); 0 when empty. */
    public long getLong(String key) {
        return DataStore.id(values.get(key));
    }

    public boolean getBoolean(String key) {
        return Query.bool(values.get(key));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }
}
