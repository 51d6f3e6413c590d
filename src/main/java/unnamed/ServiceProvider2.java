/*
 * Produces one value per call as a Kotlin no-argument function, with the kind code given at
 * construction choosing which: the app's default config (5), a borrowed audio recording root (7)
 * or the camera pro set service. Service lookups may return null.
 */
package unnamed;

import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.IMediaRecordService;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class ServiceProvider2 implements Function0 {
    public final int kind;

    public ServiceProvider2(int n) {
        this.kind = n;
    }

    @Override
    public final Object invoke() {
        // Codes 5 and 7 have their own case; any other value looks up the camera pro set service.
        switch (this.kind) {
            case 5: {
                Lazy lazyConfig = AppConfigs.lazyConfig;
                // The environment check's result is discarded; every call returns a new
                // DefaultConfig whatever the environment.
                EnvManager.INSTANCE.isProductEnv();
                return new AppConfigs.DefaultConfig();
            }
            case 7: {
                IMediaRecordService iMediaRecordService = (IMediaRecordService) AxisCenter.INSTANCE.getService(IMediaRecordService.class);
                // Returns null when the service is not registered, instead of throwing.
                if (iMediaRecordService != null) {
                    return iMediaRecordService.borrowAudioRecordingRoot();
                }
                return null;
            }

            default: {
                ICameraProSetService iCameraProSetService;
                iCameraProSetService = (ICameraProSetService) AxisCenter.INSTANCE.getService(ICameraProSetService.class);
                return iCameraProSetService;
            }
        }
    }

}
