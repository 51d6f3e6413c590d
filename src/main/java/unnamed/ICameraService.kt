/*
 * The beauty core's view of the camera: the camera API in use, whether preview runs and for how
 * long, and the reopen and switch events.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi

interface ICameraService {
    fun getCurrentCameraApi(): IYLKCameraApi?
    fun getPreviewState(): MutableStateFlow<Boolean>
    fun getPreviewingState(): MutableStateFlow<Boolean>
    fun getCameraReOpenEvents(): MutableSharedFlow<Boolean>
    fun getCameraSwitchEvents(): MutableSharedFlow<Boolean>
    fun getPreviewDurationMillis(): Long
}
