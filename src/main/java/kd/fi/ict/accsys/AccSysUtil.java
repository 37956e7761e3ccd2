/*
 * Looks up account books (gl_accountbook) and the orgs that own them through query helpers,
 * keeping no state of its own. The org methods build on one another: getAcctOrgPkList intersects
 * the user's permitted orgs with book-owning orgs, and both the combo item and filter methods wrap
 * its result. Book lookups go by org and book type.
 */
package kd.fi.ict.accsys;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.ict.enums.AccountBooksNature;
import kd.fi.ict.util.PermissonType;
import kd.fi.ict.util.QFBuilder;

/** Account books and accounting orgs (orgs with a book). */
public class AccSysUtil {

    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        // Only one matching book is read; the result is null when the org has no book of that
        // type.
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "periodtype,curperiod,basecurrency",
                new QFBuilder("org", "=", orgId).add("bookstype", "=", bookTypeId).toArray());
        return book == null ? null : new AccountBookInfo(book);
    }

    public static DynamicObject getMainBookType() {
        // Loaded from cache: the book type whose accounttype equals PRIMARY's code "1".
        return BusinessDataServiceHelper.loadSingleFromCache("bd_accountbookstype", "id",
                new QFBuilder("accounttype", "=", AccountBooksNature.PRIMARY.getCode()).toArray());
    }

    public static Set<Long> getPeriodTypeByOrgIdAndBookType(Set<Long> orgIds, Set<Long> bookTypeIds) {
        // The LinkedHashSet drops repeated period types and keeps query order; for example, three
        // books on two period types give a two-element set.
        return QueryServiceHelper.query("gl_accountbook", "periodtype",
                new QFBuilder("org", "in", orgIds).add("bookstype", "in", bookTypeIds).toArray())
                .stream().map(book -> book.getLong("periodtype")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Orgs the current user holds the permission on for the entity and that have a book (a business-unit book unless includeUnit). */
    public static List<Long> getAcctOrgPkList(String entity, boolean includeUnit, PermissonType perm) {
        // Permitted orgs come first, and only those among them that own a book are returned.
        List<Long> permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), entity,
                perm.getPermItem());
        QFBuilder filter = new QFBuilder("org", "in", permOrgs);
        if (!includeUnit) {
            filter.add("isbizunit", "=", true);
        }
        // distinct() collapses an org with several books into one entry, keeping first-seen order.
        return QueryServiceHelper.query("gl_accountbook", "org", filter.toArray()).stream()
                .map(book -> book.getLong("org")).distinct().collect(Collectors.toList());
    }

    public static List<ComboItem> getAcctOrgComboItem(String entity, boolean includeUnit, PermissonType perm,
            List<Long> orgIds) {
        // Each accounting org becomes one item, with its name as caption and its id, as text, as
        // value.
        return QueryServiceHelper.query("bos_org", "id,name",
                        new QFilter("id", "in", getAcctOrgPkList(entity, includeUnit, perm)).toArray())
                .stream().map(org -> new ComboItem(new LocaleString(org.getString("name")), org.getString("id")))
                .collect(Collectors.toList());
    }

    public static QFilter getAccountingOrgFilter(String entity, boolean includeUnit, PermissonType perm) {
        // A filter on id over the same orgs getAcctOrgPkList returns, for use against org
        // entities.
        return new QFilter("id", "in", getAcctOrgPkList(entity, includeUnit, perm));
    }
}
