/* Stand-in for the host platform's ResManager: gives the text as written (one language here). */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    /** The text, formatted with the arguments when there are any. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
