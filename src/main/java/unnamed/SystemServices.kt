/*
 * System services by name, from the application context.
 */
package unnamed

object SystemServices {
    fun getService(name: String): Any? = AppContextHolder.appContext.getSystemService(name)
}
