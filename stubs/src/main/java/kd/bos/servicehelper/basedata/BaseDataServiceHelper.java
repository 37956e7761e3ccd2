/* Stand-in for the host platform's BaseDataServiceHelper: the basedata rows an org may use. */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.DataStore;
import host.Metadata;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /** id in the rows whose createorg is empty, the org or one of its ancestors (all rows without createorg). */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        boolean shared = Metadata.entity(entity).getProperty("createorg") == null;
        Set<Long> orgs = new HashSet<>();
        orgs.add(0L);
        for (DynamicObject o = DataStore.get("bos_org", orgId); o != null && orgs.add(o.getLong("id"));) {
            o = o.getDynamicObject("parent");
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject r : DataStore.rows(entity)) {
            if (shared || orgs.contains(r.getLong("createorg"))) {
                ids.add(r.getPkValue());
            }
        }
        return new QFilter("id", "in", ids);
    }
}
