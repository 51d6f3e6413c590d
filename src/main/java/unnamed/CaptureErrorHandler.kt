/*
 * A two-argument function object. It passes the selection and the optional error, along with six
 * references captured at construction, to CameraCaptureServiceImpl.onSharedSourceSwitched. The Ref
 * holders are passed as the same objects, so any writes made through them are visible to whoever
 * created this handler.
 */
package unnamed

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import kotlin.jvm.internal.Ref

class CaptureErrorHandler(
    val service: CameraCaptureServiceImpl,
    val pipeline: DefaultVideoSession,
    val resultRef: Ref.ObjectRef<VideoSourceStartResult>,
    val timestampRef: Ref.LongRef,
    val scope: VideoSource,
    val errorRef: Ref.ObjectRef<Throwable>
) : (VideoSourceSelection, Throwable?) -> Unit {
    override fun invoke(selection: VideoSourceSelection, error: Throwable?) {
        CameraCaptureServiceImpl.onSharedSourceSwitched(
            service,
            pipeline,
            resultRef,
            timestampRef,
            scope,
            errorRef,
            selection,
            error
        )
    }
}
