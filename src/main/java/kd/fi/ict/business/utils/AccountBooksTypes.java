/*
 * Turns the book types named by the ICT configuration into combo items, with the name as caption
 * and the id, as text, as value. The default item prefers the primary book type from AccSysUtil,
 * matched by string id against those items.
 */
package kd.fi.ict.business.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.ict.accsys.AccSysUtil;
import kd.fi.ict.util.ICTUtils;

/** Combo items of the configured account book types. */
public class AccountBooksTypes {

    public static List<ComboItem> getComboItemsByConfig() {
        // ICTUtils supplies the configured type ids or its default; each matching
        // bd_accountbookstype row becomes one item.
        return QueryServiceHelper.query("bd_accountbookstype", "id,name",
                        new QFilter("id", "in", ICTUtils.getAcctBooksTypesOrDefaultByConfig()).toArray())
                .stream().map(type -> new ComboItem(new LocaleString(type.getString("name")), type.getString("id")))
                .collect(Collectors.toList());
    }

    /** The main book type's item when it is configured, else the first. */
    public static ComboItem getDefaultComboItem() {
        List<ComboItem> items = getComboItemsByConfig();
        DynamicObject mainType = AccSysUtil.getMainBookType();
        String mainId = mainType == null ? null : mainType.getString("id");
        // Ids compare as strings. With configured types 5 and 7, main type 7 gives item 7, and
        // main type 9 gives whichever item the query returned first. An empty list makes
        // items.get(0) throw IndexOutOfBoundsException.
        return items.stream().filter(item -> item.getValue().equals(mainId)).findFirst().orElseGet(() -> items.get(0));
    }
}
