package kd.fi.ict.enums;

/** Kind of an imported record: account or cash flow. */
public enum VerifyType {
    ACCT, CF
}
