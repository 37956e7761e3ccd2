/*
 * JSON bean for one ticked row: its grid index, its record id, and the amounts to tick in original
 * and local currency. The amounts use the names of the taoriamount and tlocalcur columns that
 * GetVchDataHandleFactory fills with each record's open balance.
 */
package kd.fi.ict.entity;

import java.math.BigDecimal;

/** One ticked grid row (JSON bean). */
public class RecordManualVo {
    /**
     * A primitive int, so a missing index reads 0.
     */
    private int index;
    private BigDecimal taoriamount;
    private BigDecimal tlocalcur;
    private Long recordId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BigDecimal getTaoriamount() {
        return taoriamount;
    }

    public void setTaoriamount(BigDecimal taoriamount) {
        this.taoriamount = taoriamount;
    }

    public BigDecimal getTlocalcur() {
        return tlocalcur;
    }

    public void setTlocalcur(BigDecimal tlocalcur) {
        this.tlocalcur = tlocalcur;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
}
