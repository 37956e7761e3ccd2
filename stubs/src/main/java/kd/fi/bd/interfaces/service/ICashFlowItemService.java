/* Stand-in for the other module's ICashFlowItemService: cash flow items the orgs may use. */
package kd.fi.bd.interfaces.service;

import java.util.List;
import java.util.function.Predicate;

import kd.fi.bd.business.vo.CashFlowItemVO;

public interface ICashFlowItemService {
    List<CashFlowItemVO> loadByOrgs(List<Long> orgIds, Long periodId, Predicate<CashFlowItemVO> filter);
}
