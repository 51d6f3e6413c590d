/*
 * Runnable whose run() returns at once without any effect.
 */
package unnamed

private class NoOpRunnable : Runnable {
    override fun run() = Unit
}
