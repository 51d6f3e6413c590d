/*
 * Told when a workspace widget gets its content and when it is destroyed.
 */
package unnamed

interface WidgetLifecycleListener {
    fun onWidgetCreated()

    fun onWidgetDestroy()
}
