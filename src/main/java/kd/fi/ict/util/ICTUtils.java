/*
 * Shared helpers for reading ict_param parameters, walking the org tree, reading list filter
 * values and looking up exchange rates. Module parameters are the ones saved for the root org,
 * found as the bos_org row whose parent is 0, and each is read from the JSON text stored in the
 * system parameter table. The book type getters build on these parameters. Every call queries
 * again; nothing is cached between calls.
 */
package kd.fi.ict.util;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.accsys.AccSysUtil;

public class ICTUtils {

    /** Book type ids of the module parameter acctbookstype (comma-joined); empty when unset. */
    public static List<Long> getAcctBooksTypesByConfig() {
        Object value = getModuleParam("acctbookstype");
        // Splits "11, 12" into [11, 12]: blank pieces, such as one after a trailing comma, are
        // skipped, and each piece is trimmed before parsing; a non-numeric piece throws
        // NumberFormatException.
        return value == null ? Collections.emptyList() : Arrays.stream(value.toString().split(","))
                .filter(StringUtils::isNotBlank).map(id -> Long.valueOf(id.trim())).collect(Collectors.toList());
    }

    public static List<Long> getAcctBooksTypesOrDefaultByConfig() {
        List<Long> bookTypes = getAcctBooksTypesByConfig();
        // Falls back to the main book type's id only when no type is configured.
        return bookTypes.isEmpty() ? Collections.singletonList(AccSysUtil.getMainBookType().getLong("id")) : bookTypes;
    }

    /** A module parameter: the ict_param parameter of the root org. */
    public static Object getModuleParam(String key) {
        // Loads every org to find the one without a parent; when there is none, 0 is used as the
        // org id.
        long rootOrgId = QueryServiceHelper.query("bos_org", "id,parent", null).stream()
                .filter(org -> org.getLong("parent") == 0L).findFirst().map(org -> org.getLong("id")).orElse(0L);
        return getSystemParam(key, rootOrgId);
    }

    /** A parameter of the ict_param form saved for the org; null when none. */
    public static Object getSystemParam(String key, Long orgId) {
        String sql = "SELECT p.FDATA FROM t_bas_sysparameter p INNER JOIN t_bas_sysparaconsole c ON c.FID = p.FPARAMID "
                + "WHERE c.FFORMID = ? AND c.FENABLED = ? AND p.FVIEWTYPEID = ? AND p.FORGID = ?";
        // Only enabled ict_param entries of view type "10" for this org count; the first matching
        // row is taken, and no row gives null.
        String data = DB.query(DBRoute.of("sys"), sql, new Object[]{"ict_param", "1", "10", orgId},
                rs -> rs.next() ? rs.getString(1) : null);
        // The stored text is one JSON object holding all parameters, so a key it lacks also gives
        // null.
        return data == null ? null : JSON.parseObject(data).get(key);
    }

    public static Set<Long> getChildOrgId(Long orgId, boolean includeSelf) {
        return getChildOrgId(Collections.singleton(orgId), includeSelf);
    }

    /** Orgs under the given ones in bos_org's parent tree. */
    public static Set<Long> getChildOrgId(Set<Long> orgIds, boolean includeSelf) {
        // Groups all orgs by parent once into an adjacency map, then walks it breadth first from
        // the given orgs.
        Map<Long, List<Long>> children = QueryServiceHelper.query("bos_org", "id,parent", null).stream()
                .collect(Collectors.groupingBy(org -> org.getLong("parent"),
                        Collectors.mapping(org -> org.getLong("id"), Collectors.toList())));
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        Deque<Long> todo = new ArrayDeque<>(orgIds);
        // An org is queued only when result.add succeeds, so an org reached twice is not walked
        // again and a cycle cannot loop; for example, 101 with children 102 and 103, and 102 with
        // child 104, gives [102, 103, 104] for 101 without includeSelf.
        while (!todo.isEmpty()) {
            for (Long child : children.getOrDefault(todo.poll(), Collections.emptyList())) {
                if (result.add(child)) {
                    todo.add(child);
                }
            }
        }
        return result;
    }

    /** The first value the list's filter panel holds for the field. */
    public static Long getCustomFilterId(IFormView view, String field) {
        // Filter values arrive as strings; blanks are skipped and the first non-blank one is
        // parsed, so ["", "101"] gives 101, and a field with no entry gives null.
        List<Object> values = ((IListView) view).getFilterValues().get(field);
        return values == null ? null : values.stream().filter(StringUtils::isNotBlank)
                .map(value -> Long.valueOf(value.toString())).findFirst().orElse(null);
    }

    /** The rate of the table from one currency to another valid on the date; null when none. */
    public static BigDecimal getExchangeRate(Long exrateTable, Long from, Long to, Date date) {
        // Both date bounds are inclusive, so a rate that takes effect or expires on the given date
        // still applies.
        DynamicObject rate = QueryServiceHelper.queryOne("bd_exrate", "excval", new QFBuilder("exratetable", "=", exrateTable)
                .add("orgcur", "=", from).add("cur", "=", to)
                .add("effectdate", "<=", date).add("expirydate", ">=", date).toArray());
        return rate == null ? null : rate.getBigDecimal("excval");
    }

    public static Object fromSerializedString(String serialized) {
        return SerializationUtils.deSerializeFromBase64(serialized);
    }
}
