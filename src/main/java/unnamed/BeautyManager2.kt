/*
 * Holds the component manager that the beauty module uses and exposes it through
 * requireComponentManager.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.api.ILiveBeautyConfig

class BeautyManager2 internal constructor(
  private val scope: CoroutineScope,
  private val config: ILiveBeautyConfig?,
  private val store: BeautyEngineApi,
  private val provider: StateProvider
) : BeautyModule {

  /**
   * Throws UninitializedPropertyAccessException if called before componentManager is assigned.
   */
  fun requireComponentManager(): ComponentManager = componentManager
  lateinit var componentManager: SynchronizedComponentContext

}
