/*
 * Transaction type codes as stored strings, with CASH_FLOW as "3".
 */
package kd.fi.ict.enums;

/** Values of a scheme's transactiontype. */
public enum TransactionType {
    CASH_FLOW("3");

    private final String transactionType;

    TransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public static boolean isCfItemTransactionType(String type) {
        // Comparing from the constant's side makes a null type return false instead of throwing;
        // "3" gives true and "1" gives false.
        return CASH_FLOW.transactionType.equals(type);
    }
}
