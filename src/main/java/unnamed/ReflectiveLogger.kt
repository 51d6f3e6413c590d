/*
 * Logs each message, tagged "Ktor Client", through a static two-string method that is looked up
 * once by reflection at construction, falling back to the info method of loggerHolder's logger.
 */
package unnamed

import java.lang.reflect.Method

/**
 * Logger that calls a static `i(String, String)` method looked up on the given class,
 * falling back to the wrapped logger when the method is missing or the call fails.
 */
private class ReflectiveLogger(clazz: Class<*>, private val loggerHolder: fq2) : yp2 {
    private val logMethod: Method? = try {
        clazz.getDeclaredMethod(
            "i",
            String::class.java,
            String::class.java
        )
    } catch (e: Throwable) {
        null
    }

    override fun log(message: String) {
        val plugin = loggerHolder.a
        val logMethod = logMethod
        if (logMethod == null) {
            plugin.info(message)
        } else {
            runCatching {
                // The null receiver only works for a static method; if the method is an instance
                // method, invoke throws and the message goes to the fallback.
                logMethod.invoke(null, "Ktor Client", message)
            }.onFailure {
                // Fall back to the wrapped logger.
                plugin.info(message)
            }
        }
    }
}
