/*
 * State controller whose start does nothing and that always reports itself both running and
 * paused.
 */
package unnamed

class AlwaysEnabledPolicy : AbstractStateController()
{
    override fun start()
    {
    }

    override val isRunning: Boolean
        get() = true

    override val isPaused: Boolean
        get() = true
}
