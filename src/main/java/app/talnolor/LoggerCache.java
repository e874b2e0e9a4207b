package app.talnolor;

/**
 * Stand-in for ML Kit's logger cache (not served): the shared {@link LoggerInstanceMap}, made on first
 * use under this class's lock. Java, because its callers test the static field for null and then use it.
 */
public final class LoggerCache {
    public static LoggerInstanceMap instanceMap;

    private LoggerCache() {
    }
}
