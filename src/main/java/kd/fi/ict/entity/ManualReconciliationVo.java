/*
 * JSON bean for one grid's selection: the debit and credit totals plus the ticked rows as
 * RecordManualVo entries. The totals start at zero, so a bean without them still reads 0, while
 * the row list stays null until set.
 */
package kd.fi.ict.entity;

import java.math.BigDecimal;
import java.util.List;

/** A grid's ticked selection (JSON bean). */
public class ManualReconciliationVo {
    private BigDecimal debitTotal = BigDecimal.ZERO;
    private BigDecimal creditTotal = BigDecimal.ZERO;
    private List<RecordManualVo> recordManualList;

    public BigDecimal getDebitTotal() {
        return debitTotal;
    }

    public void setDebitTotal(BigDecimal debitTotal) {
        this.debitTotal = debitTotal;
    }

    public BigDecimal getCreditTotal() {
        return creditTotal;
    }

    public void setCreditTotal(BigDecimal creditTotal) {
        this.creditTotal = creditTotal;
    }

    public List<RecordManualVo> getRecordManualList() {
        return recordManualList;
    }

    public void setRecordManualList(List<RecordManualVo> recordManualList) {
        this.recordManualList = recordManualList;
    }
}
