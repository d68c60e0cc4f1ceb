// Stand-in for the LogLevel of the com.lma.module.android.library helper library, written from
// the app's callers.
package com.lma.module.android.library.core.logger;

/**
 * Levels of Logger, lowest first.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
