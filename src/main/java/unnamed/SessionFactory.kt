/*
 * Assembles a BeautyEngineAdapter for a capture session. The session is wrapped in a single
 * CaptureSessionHolder, and that holder is shared by the adapter and its YUV delegate. Every call
 * creates fresh helper objects, so no state is shared between sessions built by separate calls.
 */
package unnamed

import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate
import java.util.concurrent.CompletableFuture

object SessionFactory {

    /**
     * Builds the beauty engine adapter around the given capture session.
     */
    @JvmStatic
    fun createSession(
        captureSession2: CaptureSession2,
        multiDelegate: MultiDelegate,
        actionFunction: ActionFunction,
        dependencies: SessionDependencies,
        future: CompletableFuture<*>
    ): BeautyEngineAdapter {
        // sizeMapper is passed only to CameraBeautyDelegate, while dispatcher and sessionRegistry
        // go straight to the adapter.
        val sizeMapper = MsgClient2(19)
        val dispatcher = MsgClient2(20)
        val sessionRegistry = ContentTypeConverterFactory(19)
        val defaultOptions = BeautyEngineAdapter.DEFAULT_OBSERVER_OPTIONS
        // The same holder instance goes to the adapter and to CameraYuvDelegate, so both act on
        // one session.
        val sessionHolder = CaptureSessionHolder(captureSession2)
        return BeautyEngineAdapter(
            sessionHolder,
            CameraYuvDelegate(sessionHolder),
            CameraBeautyDelegate(sizeMapper),
            multiDelegate,
            dispatcher,
            actionFunction,
            dependencies,
            future,
            sessionRegistry
        )
    }
}
