/*
 * Fills the table once, when the class loads, for use when switching on tracer log levels.
 */
package unnamed;

import com.lightstep.tracer.shared.AbstractTracer;

/**
 * Maps each internal log level's ordinal to a 1-based index; levels missing at runtime are skipped.
 */
class TracerLogLevelMap {
    /**
     * Sized from values() at load, so any level without an assignment below stays 0, e.g. a fifth
     * level.
     */
    public static final int[] levelIndex = new int[AbstractTracer.InternalLogLevel.values().length];

    static {
        try {
            // Each assignment is guarded on its own, so one missing constant does not stop the
            // others.
            levelIndex[AbstractTracer.InternalLogLevel.DEBUG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelIndex[AbstractTracer.InternalLogLevel.INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelIndex[AbstractTracer.InternalLogLevel.WARN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelIndex[AbstractTracer.InternalLogLevel.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
