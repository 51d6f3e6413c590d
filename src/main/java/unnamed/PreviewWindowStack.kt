/*
 * Swaps preview windows so that a new window is released again if the old one cannot be released.
 * windows holds the windows awaiting release, and any left over from a failed push are retried at
 * the start of the next push.
 */
package unnamed

internal class PreviewWindowStack<T : Any>(
    private val releaseAction: (T) -> Boolean,
) {

    private val windows = linkedSetOf<T>()

    private var current: T? = null

    fun releaseAll() {
        var failure: Throwable? = null
        val iterator = windows.iterator()
        while (iterator.hasNext()) {
            val window = iterator.next()

            try {
                if (!releaseAction(window)) {
                    throw IllegalStateException("替代预览窗口回滚失败")
                }
                iterator.remove()
            } catch (throwable: Throwable) {
                // Windows that fail stay in the set for a retry, and later failures are attached
                // as suppressed to the first.
                failure = failure?.apply { addSuppressed(throwable) } ?: throwable
            }
        }

        if (failure != null) throw failure
    }

    fun push(factory: () -> T?) {
        releaseAll()

        val next = factory()

        if (next != null) windows += next

        try {
            val previous = current
            // If the old window cannot be released, current keeps pointing at it and the new
            // window is rolled back.
            if (previous != null && !releaseAction(previous)) {
                throw IllegalStateException("旧预览窗口释放失败")
            }
        } catch (throwable: Throwable) {

            try {

                releaseAll()
            } catch (rollbackFailure: Throwable) {

                throwable.addSuppressed(rollbackFailure)
            }
            throw throwable
        }

        current = next
        if (next != null) windows -= next
    }
}
