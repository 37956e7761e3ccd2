/*
 * Holds the period type, current period and base currency ids of one account book, read once at
 * construction and never changed. It is built inside its package, by AccSysUtil's book lookup.
 */
package kd.fi.ict.accsys;

import kd.bos.dataentity.entity.DynamicObject;

/** An org's account book (a gl_accountbook row). */
public class AccountBookInfo {
    private final long periodTypeId;
    private final long curPeriodId;
    private final long baseCurrencyId;

    /**
     * The row must carry periodtype, curperiod and basecurrency, the three fields
     * getBookFromAccSys selects.
     */
    AccountBookInfo(DynamicObject book) {
        periodTypeId = book.getLong("periodtype");
        curPeriodId = book.getLong("curperiod");
        baseCurrencyId = book.getLong("basecurrency");
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }

    public long getCurPeriodId() {
        return curPeriodId;
    }

    public long getBaseCurrencyId() {
        return baseCurrencyId;
    }
}
