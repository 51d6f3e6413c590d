/*
 * Forwards the focus API calls to the FocusComponentViewModel. Focus switching is emitted into
 * previewFlow, zoom switching is set on the current preview element manager, and exposure updates
 * go to the media repository's media source. dispatchEvent handles no events and always returns
 * false.
 */
package unnamed

import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.component.preview.api.inner.IInnerFocusComponentApi

/**
 * Api 接口的实现类
 */
class FocusComponentImpl(val component: FocusComponentViewModel) : IFocusComponentApi,IInnerFocusComponentApi{
    override fun dispatchEvent(event: Event): Boolean {
        return false
    }

    override fun enableCameraFocus(enable: Boolean) {
        LogUtil.logBoolean("enableCameraFocus: ", "FocusComponent", enable)
        component.previewFlow.tryEmit(enable)
    }

    override fun enableCameraZoom(enable: Boolean) {
        val previewView = component.previewElementManager as BeautyFocusController?
        // With no preview element manager present, the zoom setting is dropped, not kept for
        // later.
        if(previewView == null)return
        previewView.cameraZoomEnabled = enable
        LogUtil.logBoolean("enableCameraZoomFunc: ", "FocusPreviewElementManager", enable)
    }

    override fun updateLastExpose(float: Float) {
        BeautyLog.logInfo("FocusComponentViewModel", "updateLastExpose float = $float")
        val repository = component.repoFlow.value
        if (repository != null) {
            BeautyLog.logInfo("EntShowMediaRepository", "updateLastExpose float = $float")
            repository.focusHelper.updateLastExposureValue(float)
        }
    }

}
