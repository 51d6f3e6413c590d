/*
 * Implements PlayerController with getState always returning null, while setRenderer, setListener
 * and start throw NullPointerException on every call.
 */
package unnamed

class PlaceholderCallbacks : PlayerController {
  override fun setRenderer(renderer: UnitFutureCompleter) {
    throw NullPointerException()
  }

  override fun getState(): CameraFrameProcessor? = null

  override fun setListener(listener: CameraFrameBackendBinding) {
    throw NullPointerException()
  }

  override fun start() {
    throw NullPointerException()
  }
}
