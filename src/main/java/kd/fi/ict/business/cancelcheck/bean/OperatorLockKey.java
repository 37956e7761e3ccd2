/*
 * Builds a lock key string once at construction by joining a prefix with the org, book type,
 * opposite org, currency and scheme ids.
 */
package kd.fi.ict.business.cancelcheck.bean;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The share-lock key of one reconciliation object. */
public class OperatorLockKey {
    private final String lockKey;

    public OperatorLockKey(String lockKey, long orgId, long bookTypeId, long oppOrgId, long currencyId, long schemeId) {
        // String.valueOf turns a null prefix into "null". For example, prefix lk with ids 1, 2, 3,
        // 4, 5 gives lk_1_2_3_4_5.
        this.lockKey = Stream.of(lockKey, orgId, bookTypeId, oppOrgId, currencyId, schemeId)
                .map(String::valueOf).collect(Collectors.joining("_"));
    }

    public String getLockKey() {
        return lockKey;
    }
}
