/*
 * Levels of GL log lines.
 */
package com.yy.yycampro.egl.core

enum class GlLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
