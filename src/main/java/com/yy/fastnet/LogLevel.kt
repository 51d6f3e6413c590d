/*
 * Orders log severities by integer rank, from FATAL at 3 down to VERBOSE at -2.
 */
package com.yy.fastnet

enum class LogLevel(val value: Int) {
    FATAL(3),
    ERROR(2),
    WARN(1),
    INFO(0),
    DEBUG(-1),
    VERBOSE(-2);

    companion object {
        fun from(target: Int): LogLevel {
            // Throws NoSuchElementException when no level has this value.
            return values().first {
                it.value == target
            }
        }
    }

    fun large(level: LogLevel): Boolean {
        return this.value > level.value
    }
}
