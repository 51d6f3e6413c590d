/*
 * A no-argument function object that always returns null.
 */
package unnamed

import kotlin.jvm.functions.Function0

internal class NullInvoker : Function0<Any?> {
    override fun invoke(): Any? {
        return null
    }
}
