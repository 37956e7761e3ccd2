/* Stand-in for the host platform's DBRoute: names a database route (all routes share one H2 database here). */
package kd.bos.db;

public final class DBRoute {
    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
