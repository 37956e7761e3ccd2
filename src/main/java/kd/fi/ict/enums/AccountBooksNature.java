/*
 * Maps book type kinds to their stored accounttype codes; AccSysUtil finds the primary book type
 * by PRIMARY's code "1".
 */
package kd.fi.ict.enums;

/** Values of bd_accountbookstype.accounttype. */
public enum AccountBooksNature {
    PRIMARY("1");

    private final String code;

    AccountBooksNature(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
