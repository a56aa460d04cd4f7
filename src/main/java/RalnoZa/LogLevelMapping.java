/*
 * Maps each CoreRuntime.LogLevel ordinal to a code from 1 (verbose) to 6 (fatal), and any
 * level not listed keeps 0. For example, LEVEL_CODES[LEVEL_WARN.ordinal()] is 4. Each assignment
 * has its own try, so a level absent from the runtime's enum raises NoSuchFieldError and skips
 * only that entry.
 */
package RalnoZa;

import global.runtime.CoreRuntime;

/**
 * RT日志等级到序号的映射
 */
public abstract class LogLevelMapping {
    public static final int[] LEVEL_CODES;

    static {
        int[] codes = LEVEL_CODES = new int[CoreRuntime.LogLevel.values().length];
        try {
            codes[CoreRuntime.LogLevel.LEVEL_VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_CODES[CoreRuntime.LogLevel.LEVEL_DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_CODES[CoreRuntime.LogLevel.LEVEL_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_CODES[CoreRuntime.LogLevel.LEVEL_WARN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_CODES[CoreRuntime.LogLevel.LEVEL_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            LEVEL_CODES[CoreRuntime.LogLevel.LEVEL_FATAL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
