/* Stand-in for the other module's CashFlowItemVO: one cash flow item (gl_cashflowitem). */
package kd.fi.bd.business.vo;

public class CashFlowItemVO {
    private final Long id;
    private final String number;
    private final String longNumber;
    private final Long masterId;

    public CashFlowItemVO(Long id, String number, String longNumber, Long masterId) {
        this.id = id;
        this.number = number;
        this.longNumber = longNumber;
        this.masterId = masterId;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public Long getMasterId() {
        return masterId;
    }
}
