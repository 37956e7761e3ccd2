/*
 * Collects account master ids from the account tree that an org may use. One query loads all
 * usable accounts with their parent links and groups them by parent id into a children map. The
 * requested account is added on its own, then a recursive walk down that map adds its descendants.
 */
package kd.fi.ict.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class AccountServiceHelper {

    /** Master ids of the account (includeSelf) and its descendants among the accounts the org can use; onlyLeaf keeps those without children. */
    public static Set<Long> getChildrenIdsByAcctNumber(Long orgId, Long acctId, boolean includeSelf, boolean onlyLeaf) {
        DynamicObjectCollection accounts = QueryServiceHelper.query("bd_accountview", "id,masterid,parent",
                new QFilter[]{BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId)});
        Map<Long, List<DynamicObject>> children = accounts.stream()
                .collect(Collectors.groupingBy(account -> account.getLong("parent")));
        Set<Long> result = new HashSet<>();
        // Under onlyLeaf the account itself counts only if no loaded account names it as parent.
        if (includeSelf && !(onlyLeaf && children.containsKey(acctId))) {
            accounts.stream().filter(account -> acctId == account.getLong("id"))
                    .forEach(account -> result.add(account.getLong("masterid")));
        }
        addChildren(acctId, children, onlyLeaf, result);
        return result;
    }

    private static void addChildren(long parentId, Map<Long, List<DynamicObject>> children, boolean onlyLeaf, Set<Long> result) {
        for (DynamicObject child : children.getOrDefault(parentId, Collections.emptyList())) {
            long id = child.getLong("id");
            // A non-leaf child is skipped under onlyLeaf but still descended into, so the leaves
            // below it are still reached.
            if (!onlyLeaf || !children.containsKey(id)) {
                result.add(child.getLong("masterid"));
            }
            addChildren(id, children, onlyLeaf, result);
        }
    }
}
