/*
 * Produces one value per call as a Kotlin no-argument function, with the kind code given at
 * construction choosing which. It can be a new helper object, a service looked up through
 * AxisCenter, a reflected method, a label string, the current time, or Unit after a side effect
 * such as a GL flush or an NDI start. Object-creating kinds build a fresh instance on every
 * invoke, so any sharing is left to the caller, and service lookups may return null.
 */
package unnamed;

import android.opengl.GLES20;

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.AvailableWidgetResponse;
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.home.main.beauty.IBeautyManager;
import com.yy.yycampro.home.main.ui.bottom.CameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService;
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection;

import java.util.TimeZone;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.athena.live.beauty.extension.DefaultBeautyExtension;

public final class ServiceProvider2 implements Function0 {
    public final int kind;

    public ServiceProvider2(int n) {
        this.kind = n;
    }

    @Override
    public final Object invoke() {
        // Codes 0 through 28 have their own case; any other value behaves like 27.
        switch (this.kind) {
            case 0: {
                return new CameraCaptureHandler();
            }

            case 1: {
                // Reads of static Lazy fields, here and in kinds 3, 5 and 17, leave the result
                // unchanged; they only force those classes to be initialized first.
                Lazy tempDirLazy = TempDirectory.tempDirLazy;
                Object fileSystem;
                try {
                    // Probes for java.nio.file.Files, which older Android runtimes lack; only that
                    // ClassNotFoundException selects the fallback listener.
                    Class.forName("java.nio.file.Files");
                    fileSystem = new NioFileSystem();
                }
                catch (ClassNotFoundException e) {
                    fileSystem = new TempDirectory.TempDirectoryListener();
                }

                return fileSystem;
            }
            case 2: {
                JsonElementSerializer2 jsonElementSerializer2 = JsonElementSerializer2.INSTANCE;

                return JsonSerializerHolder.DEFAULT;

            }
            case 3: {
                Lazy lazy = LazyHolder3.lazyValue;
                LogBuffer logBuffer = new LogBuffer();
                // A new LogBuffer is made on each call and is used by whichever logger is
                // returned.
                Class logClass;
                try {
                    logClass = Class.forName("android.util.Log");
                }
                catch (ClassNotFoundException e) {
                    return new ChunkedLogger(logBuffer);
                }
                // The reflective Log bridge is used only when android.util.Log exists and the
                // active plugin is an AndroidPlugin; otherwise ChunkedLogger wraps the buffer
                // directly.
                return !(PluginRegistry.getInstance().getActivePlugin() instanceof AndroidPlugin)
                        ? new ChunkedLogger(logBuffer)
                        : new ChunkedLogger(new ReflectiveLogger(logClass, logBuffer));
            }
            case 4: {
                TimeZone timeZone = io.ktor.util.date.a.a;
                // Returns the wall-clock time in milliseconds, boxed as a Long.
                return System.currentTimeMillis();
            }

            case 5: {
                Lazy lazyConfig = AppConfigs.lazyConfig;
                // The environment check's result is discarded; every call returns a new
                // DefaultConfig whatever the environment.
                EnvManager.isProductEnv();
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

            case 8: {
                return AvailableWidgetResponse.createWidgetDataSerializer();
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
            case 12: {
                return new ResourceFactory();
            }
            case 13: {
                return new OkHttpRequestProvider();
            }
            case 14: {
                return new ViewFactory();
            }
            case 15: {
                return new GlideImageLoadProvider();
            }
            case 16: {
                return new DefaultBeautyExtension();
            }
            case 17: {
                Lazy lazyInstance = LazyHolder2.lazyInstance;
                try {
                    // Looks up the parameterless isParkingAllowed method by reflection; any
                    // Throwable, such as a missing class or method, gives null.
                    return Class.forName("io.ktor.utils.io.jvm.javaio.PollersKt").getMethod("isParkingAllowed", new Class[0]);
                }
                catch (Throwable e) {
                    return null;
                }
            }
            case 18: {
                return new UrlRegistry();
            }
            case 19: {
                return Unit.INSTANCE;
            }
            case 20: {
                String msg;
                msg = CameraCaptureServiceImpl.externalCallbackErrorMessage();

                return msg;
            }
            case 21: {
                String str;
                str = CameraCaptureServiceImpl.getPreviewViewName();

                return str;
            }
            case 22: {
                String str;
                str = CameraCaptureServiceImpl.previewStoppedLabel();

                return str;
            }
            case 23: {
                // Starts NDI through the holder's shared instance and returns Unit; the call runs
                // on whatever thread invokes this.
                NdiOutputConnection.InstanceHolder.getInstance().initNdi();
                return Unit.INSTANCE;
            }
            case 24: {
                // Kinds 24 to 26 return Unit; the local copy of SUCCESS_CODE does not affect the
                // result.
                int successCode = CameraModuleService.SUCCESS_CODE;
                return Unit.INSTANCE;
            }
            case 25: {
                int successCode = CameraModuleService.SUCCESS_CODE;
                return Unit.INSTANCE;
            }
            case 26: {
                int successCode = CameraModuleService.SUCCESS_CODE;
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
