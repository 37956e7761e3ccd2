/* Stand-in for the other module's DebugTrace: runs a tracing action. */
package kd.fi.bd.util;

public final class DebugTrace {
    private DebugTrace() {
    }

    public static void action(Runnable action) {
        action.run();
    }
}
