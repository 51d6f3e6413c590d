/*
 * Holds a private attribute key named "Caching", built from qu's class and its full type, with
 * null passed in place of the type when typeOf throws.
 */
package unnamed

import kotlin.reflect.typeOf

object CachingRegistrar {
    private val AttributeKey: z8<qu> = z8(
        "Caching",
        fy4(
            qu::class,
            try {
                typeOf<qu>()
            } catch (e: Throwable) {
                null
            }
        )
    )
}
