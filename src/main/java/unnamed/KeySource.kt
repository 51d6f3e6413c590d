/*
 * Contract for anything that can report its set of keys, element type unspecified.
 */
package unnamed

interface KeySource {
    fun keys(): kotlin.collections.Set<*>
}
