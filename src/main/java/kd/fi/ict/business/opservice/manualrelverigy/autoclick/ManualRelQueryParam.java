/*
 * Serializable bean holding the own org, opposite org, period, book type, scheme, currency and
 * show type that select one manual reconciliation view. Example binds it from forms.json's
 * autoParam and passes it Base64-serialized. GetVchDataHandleFactory's handle filters records by
 * its six ids.
 */
package kd.fi.ict.business.opservice.manualrelverigy.autoclick;

import java.io.Serializable;

/** The manual reconciliation form's autoParam. */
public class ManualRelQueryParam implements Serializable, Cloneable {
    /**
     * The ids are primitives, so any id absent from the bound JSON stays 0.
     */
    private long ownorgId;
    private long oppoorgId;
    private long periodId;
    private long booktypeId;
    private long schemeId;
    private long currencyId;
    private String showType;

    public long getOwnorgId() {
        return ownorgId;
    }

    public void setOwnorgId(long ownorgId) {
        this.ownorgId = ownorgId;
    }

    public long getOppoorgId() {
        return oppoorgId;
    }

    public void setOppoorgId(long oppoorgId) {
        this.oppoorgId = oppoorgId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getBooktypeId() {
        return booktypeId;
    }

    public void setBooktypeId(long booktypeId) {
        this.booktypeId = booktypeId;
    }

    public long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * This is a shallow copy through Object.clone. Every field is a primitive or an immutable
     * String, so the copy shares nothing mutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
