/* Stand-in for the host platform's QEmptyValue: marks an empty filter panel value. */
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }
}
