/*
 * Adapts two camera callbacks to one four-argument function whose arguments must all be Int. The
 * constructor that takes a root reference sets mode 0 and forwards the ints to the root's gated
 * runner. The constructor that takes an orientation source sets mode 1 and reports framework
 * initialization to the controller, along with a landscape flag. The captured and component fields
 * hold different types in each mode and are cast back in invoke.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot
import com.yy.yycampro.home.impl.camera.ThunderCameraService
import kotlin.jvm.internal.Ref

// 两个相机回调共用的四参数函数，mode 选择执行的分支
class CameraLambda : Function4<Any?, Any?, Any?, Any?, Any?> {
    val mode: Int
    val captured: Any?
    val controller: AppCameraController
    val component: CameraComponent

    constructor(
        orientationSource: OrientationSource,
        controller: AppCameraController,
        session: CameraFrameworkSession,
    ) {
        mode = 1
        this.controller = controller
        captured = session
        component = orientationSource
    }

    constructor(
        rootRef: Ref.ObjectRef<*>,
        controller: AppCameraController,
        service: ThunderCameraService,
    ) {
        mode = 0
        captured = rootRef
        this.controller = controller
        component = service
    }

    /**
     * Any argument that is not an Int fails its cast before any callback runs.
     */
    override fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?): Any? {
        return when (mode) {
            0 -> {
                val rootRef = captured as Ref.ObjectRef<*>
                val service = component as ThunderCameraService
                val firstValue = first as Int
                val secondValue = second as Int
                val thirdValue = third as Int
                val fourthValue = fourth as Int
                // The root is read at call time, not at construction, so it may be set after this
                // object is built; if it is still null here, the call raises the same error as an
                // unset lateinit property.
                val root = rootRef.element as ThunderCameraRoot?
                    ?: throw UninitializedPropertyAccessException("lateinit property root has not been initialized")
                root.runGated(
                    CameraRootAction(controller, rootRef, service, firstValue, secondValue, thirdValue, fourthValue)
                )
            }
            else -> {
                val session = captured as CameraFrameworkSession
                val orientationSource = component as OrientationSource
                val firstValue = first as Int
                val secondValue = second as Int
                val thirdValue = third as Int
                val fourthValue = fourth as Int
                // Both LANDSCAPE and LANDSCAPE_UPSIDE_DOWN count as landscape; every other
                // orientation passes false.
                val orientation = orientationSource.currentOrientation()
                controller.onFrameworkInitialized.invoke(
                    session.framework,
                    orientation == CameraCaptureOrientation.LANDSCAPE ||
                        orientation == CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN,
                    firstValue,
                    secondValue,
                    thirdValue,
                    fourthValue
                ) as Int
            }
        }
    }
}
