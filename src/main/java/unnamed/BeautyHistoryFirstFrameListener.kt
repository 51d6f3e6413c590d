/*
 * Completes the history manager's pending completion when the camera delivers its first preview
 * frame. A null completion is logged and otherwise ignored.
 */
package unnamed

import com.yy.yycampro.home.main.beauty.history.BeautyHistoryManager

class BeautyHistoryFirstFrameListener(
    val historyManager: BeautyHistoryManager
) : CameraEventListener() {
    
    override fun onCameraFirstPreviewFrame() {
        // 首帧到达时结束等待
        val cont = historyManager.completion
        AppLog.log("BeautyHistoryManager", "onCameraFirstPreviewFrame called $cont")
        cont?.complete(Unit)
    }
}
