/*
 * Creates a BeautyDepsProvider on first access by reflectively calling a named class's no-arg
 * constructor; any failure or type mismatch yields null.
 */
package unnamed

object LazyHolder {
    @JvmField
    val lazyInstance: Lazy<BeautyDepsProvider?> = lazy {
        try {
            Class.forName("tv.athena.live.beauty.framework.services.BeautyDepsProviderImpl")
                .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as? BeautyDepsProvider
        } catch (e: Throwable) {
            null
        }
    }
}
