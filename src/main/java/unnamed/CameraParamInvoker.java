/*
 * Adapts a five-argument Kotlin function to the controller's paramResolver and adds the session
 * handle as the first argument. The five inputs are cast to one Boolean and then four Integers, in
 * that order.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;

import kotlin.jvm.functions.Function5;

public final class CameraParamInvoker implements Function5 {
    public final AppCameraController controller;
    public final CameraFrameworkSession session;

    public CameraParamInvoker(AppCameraController appCameraController, CameraFrameworkSession cameraFrameworkSession) {
        this.controller = appCameraController;
        this.session = cameraFrameworkSession;
    }

    @Override // kotlin.jvm.functions.Function5
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Arguments of other types, or a resolver result that is not an Integer, fail here with
        // ClassCastException.
        return (Integer) this.controller.paramResolver.invoke(this.session.handle, (Boolean) obj, (Integer) obj2, (Integer) obj3, (Integer) obj4, (Integer) obj5);
    }
}
