/* Stand-in for the host platform's DB: runs raw SQL on the in-memory H2 database and hands out ids. */
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import host.DataStore;
import kd.bos.algo.DataSet;

/**
 * Every route is ignored here, so all statements run one at a time on one shared H2 database,
 * while the platform sends each statement to the database its route names.
 */
public final class DB {
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(sql, params, ps -> {
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            List<String> cols = new ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                cols.add(md.getColumnLabel(i));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[cols.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return new DataSet(cols, rows);
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(sql, params, PreparedStatement::execute);
    }

    /** Increasing ids (one counter for all tables), above any seeded id below 1,000,000. */
    public static long genLongId(String table) {
        return IDS.incrementAndGet();
    }

    private interface Step<T> {
        T run(PreparedStatement ps) throws Exception;
    }

    /** Prepares the statement with its parameters under the store's lock and runs it; failures become IllegalStateException. */
    private static <T> T run(String sql, Object[] params, Step<T> step) {
        synchronized (DataStore.class) {
            try (PreparedStatement ps = DataStore.h2().prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                return step.run(ps);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
