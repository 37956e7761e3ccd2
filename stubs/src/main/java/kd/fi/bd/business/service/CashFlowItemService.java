/* Stand-in for the other module's cash flow item service: reads gl_cashflowitem through the basedata filter. */
package kd.fi.bd.business.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import host.Query;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.bd.business.vo.CashFlowItemVO;
import kd.fi.bd.interfaces.service.ICashFlowItemService;

public class CashFlowItemService implements ICashFlowItemService {
    /** The items any of the orgs may use, that pass the filter; the period does not narrow items here. */
    @Override
    public List<CashFlowItemVO> loadByOrgs(List<Long> orgIds, Long periodId, Predicate<CashFlowItemVO> filter) {
        Set<DynamicObject> items = new LinkedHashSet<>();
        for (Long org : orgIds) {
            QFilter visible = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", org);
            items.addAll(Query.load("gl_cashflowitem", visible.toArray(), "number"));
        }
        List<CashFlowItemVO> out = new ArrayList<>();
        for (DynamicObject i : items) {
            CashFlowItemVO vo = new CashFlowItemVO(i.getString("longnumber"), i.getLong("masterid"));
            if (filter.test(vo)) {
                out.add(vo);
            }
        }
        return out;
    }
}
