/*
 * A single callable that serves three camera jobs chosen by kind, casting its untyped constructor
 * arguments to the types each job needs; a mismatched set fails with ClassCastException. It
 * returns an Int status code, Unit, or null depending on the path taken.
 */
package unnamed

import android.hardware.camera2.CaptureRequest
import android.util.Log
import com.jiangdg.uvc.UVCCamera
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.home.impl.camera.CameraController
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.video.source.usb.UsbPayloadFormat
import com.yy.yycampro.video.source.usb.UsbVideoSource
import kotlin.jvm.internal.Ref

// kind 0：查询相机调用结果；1：应用防抖模板；其他：配置 USB 相机预览
class CameraCaptureCallback2(
    private val kind: Int,
    private val owner: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val config = owner as CameraController
                val statusProvider = first as StatusProvider
                val adapter = second as LegacyThunderCameraAdapter
                val bridge = third as CameraCallArgs
                // The status provider, the closing flag and the validator are all read while
                // holding config.lock.
                synchronized(config.lock) {
                    var apiResult = (statusProvider.invoke() as Number).toInt()
                    // Only a zero status is refined: a closing adapter gives -2, otherwise the
                    // validator's result is used, with null mapped to -1; any nonzero status is
                    // returned unchanged.
                    if (apiResult == 0) {
                        apiResult = if (adapter.closing) {
                            -2
                        } else {
                            (adapter.paramsValidator.invoke(
                                bridge.first, bridge.second, bridge.third, bridge.fourth
                            ) as Int?) ?: -1
                        }
                    }
                    return apiResult
                }
            }
            1 -> {
                val controller = owner as StabilizationController
                val template = first as Ref.ObjectRef<Any?>
                val request = second as Ref.ObjectRef<Any?>
                val mode = third as CameraStabilizationMode
                val builder = arg as CaptureRequest.Builder
                // Only the controller's active builder is modified: the template gets each
                // defaultValues key mapped to the builder's current value before applyMode runs,
                // and the builder itself is stored in request.
                if (builder === controller.activeBuilder) {
                    template.element = controller.defaultValues.keys.associateWith { key -> builder.get(key) }
                    request.element = builder
                    controller.applyMode(builder, mode)
                    return Unit
                } else {
                    // A builder that is not the active one goes to Failures.illegalState and gets
                    // null.
                    Failures.illegalState("防抖模板与活动请求不一致")
                    return null
                }
            }
            else -> {
                val source = owner as UsbVideoSource
                val sequence = first as Ref.LongRef
                val target = second as UsbStreamConfig
                val camera = third as UVCCamera
                val streamConfig = arg as UsbStreamConfig
                // The configure notification carries the sequence value captured by the caller.
                source.notifyConfigure(sequence.element)
                // The role is "target" only when the argument is the very same target config
                // object, otherwise "bridge".
                Log.i(
                    "CameraUsbVersion",
                    "stage=native-configure sourceRevision=usb-fps-cache-v1 role=" +
                        "${if (streamConfig === target) "target" else "bridge"} device=${source.device.name}" +
                        " config=$streamConfig"
                )
                val format = streamConfig.format
                val width = format.width
                val height = format.height
                val minFps = streamConfig.minFps
                val maxFps = streamConfig.maxFps
                val payloadFormat = format.payloadFormat
                // The when is exhaustive over UsbPayloadFormat, so YUYV becomes 0, MJPEG becomes
                // 1, and a new format needs a mapping here.
                val frameFormat = when (payloadFormat) {
                    UsbPayloadFormat.YUYV -> 0
                    UsbPayloadFormat.MJPEG -> 1
                }
                camera.setPreviewSize(width, height, minFps, maxFps, frameFormat, 1.0f)
                return Unit
            }
        }
    }
}
