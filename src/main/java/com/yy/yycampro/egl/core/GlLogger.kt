/*
 * Defines the logging interface used by the GL classes, where the message is passed as a lambda,
 * plus a default implementation that sends each level to the matching android.util.Log call.
 */
package com.yy.yycampro.egl.core

import android.util.Log

interface GlLogger {

    /**
     * The message lambda lets an implementation skip building the string for levels it drops;
     * throwable defaults to null.
     */
    fun log(
        level: GlLogLevel,
        tag: String,
        throwable: Throwable? = null,
        message: () -> String
    )

    object GlLoggerDefaults {

        // Sends each level to Log.v, d, i, w or e, using the overload with a throwable only when
        // one is given; the tag passes through unchanged.
        val logger: GlLogger =
            object : GlLogger {

                override fun log(
                    level: GlLogLevel,
                    tag: String,
                    throwable: Throwable?,
                    message: () -> String
                ) {
                    // The lambda is always evaluated here, whatever the level, because this logger
                    // filters nothing itself.
                    val renderedMessage = message()

                    when (level) {
                        GlLogLevel.VERBOSE -> {
                            if (throwable == null) {
                                Log.v(tag, renderedMessage)
                            } else {
                                Log.v(tag, renderedMessage, throwable)
                            }
                        }

                        GlLogLevel.DEBUG -> {
                            if (throwable == null) {
                                Log.d(tag, renderedMessage)
                            } else {
                                Log.d(tag, renderedMessage, throwable)
                            }
                        }

                        GlLogLevel.INFO -> {
                            if (throwable == null) {
                                Log.i(tag, renderedMessage)
                            } else {
                                Log.i(tag, renderedMessage, throwable)
                            }
                        }

                        GlLogLevel.WARN -> {
                            if (throwable == null) {
                                Log.w(tag, renderedMessage)
                            } else {
                                Log.w(tag, renderedMessage, throwable)
                            }
                        }

                        GlLogLevel.ERROR -> {
                            if (throwable == null) {
                                Log.e(tag, renderedMessage)
                            } else {
                                Log.e(tag, renderedMessage, throwable)
                            }
                        }
                    }
                }
            }
    }
}
