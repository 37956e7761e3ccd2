/* Stand-in for the host platform's Log: writes "{}"-formatted messages to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        StringBuilder text = new StringBuilder(String.valueOf(format));
        Throwable thrown = null;
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            } else if (arg instanceof Throwable t) {
                thrown = t;
            }
        }
        logger.logp(Level.INFO, logger.getName(), "", text.toString(), thrown);
    }
}
