/*
 * Base for controllers that can be started and asked whether they are running or paused.
 */
package unnamed

internal abstract class AbstractStateController {
    abstract fun isRunning(): Boolean
    abstract fun isPaused(): Boolean
    abstract fun start()
}
