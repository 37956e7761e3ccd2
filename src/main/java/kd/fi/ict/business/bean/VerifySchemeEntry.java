package kd.fi.ict.business.bean;

/** An entry of a reconciliation scheme. */
public class VerifySchemeEntry {
    private Long accountId;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
}
