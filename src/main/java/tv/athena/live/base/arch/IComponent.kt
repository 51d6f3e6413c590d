package tv.athena.live.base.arch

import androidx.collection.ArrayMap
import unnamed.IComponentContext

/**
 * A component managed by a component manager: it is initialised with its context, exposes its API
 * and follows the host's lifecycle.
 */
interface IComponent {
    fun init(componentContext: IComponentContext, props: ArrayMap<*, *>)

    fun getApi(): IComponentApi?

    fun getInitPriority(): Int

    fun onAllComponentsReady()

    fun onCreate()

    fun onStart()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDestroy()
}
