/*
 * Status codes as stored strings: NONE is "0" and PART_CHECK is "1", and getValue returns the code
 * for filters.
 */
package kd.fi.ict.enums;

/** Values of a record's status. */
public enum CheckStatus {
    NONE("0"), PART_CHECK("1");

    private final String value;

    CheckStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
