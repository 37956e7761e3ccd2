/* Stand-in for the other module's CashFlowItemVO: one cash flow item (gl_cashflowitem). */
package kd.fi.bd.business.vo;

public class CashFlowItemVO {
    private final String longNumber;
    private final Long masterId;

    public CashFlowItemVO(String longNumber, Long masterId) {
        this.longNumber = longNumber;
        this.masterId = masterId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public Long getMasterId() {
        return masterId;
    }
}
