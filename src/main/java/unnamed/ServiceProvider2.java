/*
 * Produces one value per call as a Kotlin no-argument function, with the kind code given at
 * construction choosing which. It can be a new helper object, a service looked up through
 * AxisCenter, a label string, the current time, or Unit after a side effect such as a GL flush or
 * an NDI start. Object-creating kinds build a fresh instance on every invoke, so any sharing is
 * left to the caller, and service lookups may return null.
 */
package unnamed;

import android.opengl.GLES20;

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService;
import com.yy.yycampro.home.main.beauty.IBeautyManager;
import com.yy.yycampro.home.main.ui.bottom.CameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService;
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServiceProvider2 implements Function0 {
    public final int kind;

    public ServiceProvider2(int n) {
        this.kind = n;
    }

    @Override
    public final Object invoke() {
        // Codes without a case of their own behave like 27.
        switch (this.kind) {
            case 5: {
                Lazy lazyConfig = AppConfigs.lazyConfig;
                // The environment check's result is discarded; every call returns a new
                // DefaultConfig whatever the environment.
                EnvManager.INSTANCE.isProductEnv();
                return new AppConfigs.DefaultConfig();
            }
            case 6: {
                return (IResourceLibraryService) AxisCenter.INSTANCE.getService(IResourceLibraryService.class);
            }
            case 7: {
                IMediaRecordService iMediaRecordService = (IMediaRecordService) AxisCenter.INSTANCE.getService(IMediaRecordService.class);
                // Returns null when the service is not registered, instead of throwing; kind 10
                // does the same.
                if (iMediaRecordService != null) {
                    return iMediaRecordService.borrowAudioRecordingRoot();
                }
                return null;
            }

            case 9: {
                // glFlush acts on the GL context current on the calling thread, so this must run
                // on a thread that has one.
                GLES20.glFlush();
                return Unit.INSTANCE;
            }
            case 10: {
                IBeautyManager iBeautyManager = (IBeautyManager) AxisCenter.INSTANCE.getService(IBeautyManager.class);
                if (iBeautyManager != null) {
                    return iBeautyManager.getBeautyService();
                }
                return null;
            }
            case 11: {
                return new KLogDelegate();
            }
            case 13: {
                return new OkHttpRequestProvider();
            }
            case 15: {
                return new GlideImageLoadProvider();
            }
            case 19: {
                return Unit.INSTANCE;
            }
            case 23: {
                // Starts NDI through the holder's shared instance and returns Unit; the call runs
                // on whatever thread invokes this.
                NdiOutputConnection.Companion.getInstance().initNdi();
                return Unit.INSTANCE;
            }
            case 27: {
                ICameraProSetService iCameraProSetService;
                // Returns whatever the lookup gives, the registered service or nothing; the
                // default case does exactly the same.
                iCameraProSetService = (ICameraProSetService) AxisCenter.INSTANCE.getService(ICameraProSetService.class);
                return iCameraProSetService;
            }
            case 28: {
                return CameraProSetService.createCameraProViewModel();
            }
            default: {
                ICameraProSetService iCameraProSetService;
                iCameraProSetService = (ICameraProSetService) AxisCenter.INSTANCE.getService(ICameraProSetService.class);
                return iCameraProSetService;
            }
        }
    }

}
