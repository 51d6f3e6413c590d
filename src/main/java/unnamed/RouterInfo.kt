/*
 * Route of one event cmd to the inner component API that handles it.
 */
package unnamed

data class RouterInfo(val componentApi: Class<*>, val cmd: Int)
