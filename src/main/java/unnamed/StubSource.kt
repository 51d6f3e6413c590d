/*
 * Store stub with no backing map whose getOrPut always throws NullPointerException, so every
 * lookup through it fails.
 */
package unnamed

import io.ktor.util.AttributeKey

private class StubSource : MapBackedStore() {
    override fun backingMap(): MutableMap<AttributeKey<*>, Any>? = null

    override fun getOrPut(key: AttributeKey<*>, defaultValue: (() -> Any?)?): Any? {
        throw NullPointerException()
    }
}
