/*
 * Holds the component manager that the beauty module uses and exposes it through
 * requireComponentManager.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.api.ILiveBeautyConfig

class BeautyManager internal constructor(
  val scope: CoroutineScope,
  val config: ILiveBeautyConfig,
  val store: BeautyEngineApi,
  val provider: StateProvider
) {

  /**
   * Throws UninitializedPropertyAccessException if called before componentManager is assigned.
   */
  fun requireComponentManager(): ComponentManager = componentManager
  lateinit var componentManager: SynchronizedComponentContext

  /** The fragment manager the beauty panel was last shown in (LiveBeautyPanelApiImpl.show). */
  var fragmentManager: FragmentManager? = null

}
