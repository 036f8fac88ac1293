package network365.agora.unittest.framework.protocol;

import junit.framework.AssertionFailedError;

import org.apache.log4j.Category;

/**
 * SimulationLogger
 *
 * Base of the protocol simulations: logs through a log4j category with a
 * prefix that names the simulation and its connection, and turns failures
 * into assertion failures after logging them.
 */
public abstract class SimulationLogger {

    private final Category log;
    private String logPrefix = "";

    protected SimulationLogger(Category log) {
        this.log = log;
    }

    /**
     * Sets the prefix of every message; null clears it.
     */
    public void setLogPrefix(String prefix) {
        logPrefix = (prefix == null) ? "" : prefix;
    }

    public String getLogPrefix() {
        return logPrefix;
    }

    public void debug(String msg) {
        log.debug(logPrefix + msg);
    }

    public void info(String msg) {
        log.info(logPrefix + msg);
    }

    public void warn(String msg) {
        log.warn(logPrefix + msg);
    }

    public void warn(String msg, Throwable t) {
        log.warn(logPrefix + msg, t);
    }

    /**
     * Logs the failure, then throws it as an AssertionFailedError.
     */
    public void fail(String msg) {
        log.error(logPrefix + msg);
        throw new AssertionFailedError(logPrefix + msg);
    }

    /**
     * Logs the failure and its cause, then throws it as an AssertionFailedError.
     */
    public void fail(String msg, Throwable t) {
        log.error(logPrefix + msg, t);
        AssertionFailedError err = new AssertionFailedError(logPrefix + msg + ": " + t);
        err.initCause(t);
        throw err;
    }
}
