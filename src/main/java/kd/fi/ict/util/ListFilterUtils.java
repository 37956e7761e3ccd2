/*
 * Fills the periodtype field from the orgs and book type chosen on a filter form.
 */
package kd.fi.ict.util;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.ict.accsys.AccSysUtil;

public class ListFilterUtils {

    /** Sets periodtype to the first period type of the chosen orgs' books of the chosen book type. */
    public static void setPeriodTypeDefaultValue(IFormView view, String orgField) {
        IDataModel model = view.getModel();
        // orgField holds a multi-select base data collection; each row's fbasedataid.id is an org
        // id, and repeated orgs collapse in the set.
        Set<Long> orgIds = ((DynamicObjectCollection) model.getValue(orgField)).stream()
                .map(org -> org.getLong("fbasedataid.id")).collect(Collectors.toSet());
        Set<Long> periodTypes = AccSysUtil.getPeriodTypeByOrgIdAndBookType(orgIds,
                Collections.singleton((Long) model.getValue("booktype_id")));
        // The type taken depends on the returned set's iteration order; when no book matches, the
        // field is cleared to null.
        model.setValue("periodtype", periodTypes.isEmpty() ? null : periodTypes.iterator().next());
    }
}
