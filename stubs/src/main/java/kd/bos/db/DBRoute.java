/* Stand-in for the host platform's DBRoute: a database route; all routes share one H2 database here, so one instance serves them all. */
package kd.bos.db;

public final class DBRoute {
    private static final DBRoute ROUTE = new DBRoute();

    private DBRoute() {
    }

    public static DBRoute of(String name) {
        return ROUTE;
    }
}
