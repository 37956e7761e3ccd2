/*
 * Chooses the lock name: cash flow item transaction types lock ict_cfrecon, every other type
 * ict_acctrecon.
 */
package kd.fi.ict.lock;

import kd.fi.ict.enums.TransactionType;

public class LockKey {

    public static String getLockKeyByTransactionType(String transactionType) {
        return TransactionType.isCfItemTransactionType(transactionType) ? "ict_cfrecon" : "ict_acctrecon";
    }
}
