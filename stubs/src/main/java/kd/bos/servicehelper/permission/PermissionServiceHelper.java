/* Stand-in for the host platform's PermissionServiceHelper: permissions are the grants held in perm_grant. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /** The orgs on which the user holds the permission item for the entity. */
    public static List<Long> getAllPermOrgs(long userId, String entityNum, String permItem) {
        QFilter grant = new QFilter("user", "=", userId).and("entity", "=", entityNum).and("permitem", "=", permItem);
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject g : Query.load("perm_grant", grant.toArray(), null)) {
            if (!orgs.contains(g.getLong("org"))) {
                orgs.add(g.getLong("org"));
            }
        }
        return orgs;
    }
}
