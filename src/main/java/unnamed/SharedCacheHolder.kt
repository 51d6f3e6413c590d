/*
 * Keeps one process-wide mutable map from any key to any value.
 */
package unnamed

object SharedCacheHolder {

    val cache = hashMapOf<Any, Any>()

}
