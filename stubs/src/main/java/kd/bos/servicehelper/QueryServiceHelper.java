/* Stand-in for the host platform's QueryServiceHelper: flat query rows over the stored objects. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.Query;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return Query.flat(entity, fields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = Query.flat(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * This stub ignores algoKey and reads every matching row into memory at once, while the
     * platform's queryDataSet returns an algo DataSet that is read lazily and must be closed.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<String> keys = new ArrayList<>();
        Query.columns(entity, fields).forEach(c -> keys.add(c[1]));
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject r : query(entity, fields, filters, orderBy)) {
            rows.add(keys.stream().map(r::get).toArray());
        }
        return new DataSet(keys, rows);
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : Query.load(entity, filters, orderBy)) {
            if (top > 0 && ids.size() >= top) {
                break;
            }
            ids.add(o.getPkValue());
        }
        return ids;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Query.load(entity, filters, null).isEmpty();
    }
}
