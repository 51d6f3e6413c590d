/*
 * Handles a tap on one white-balance preset in the camera settings panel by pushing new state into
 * the panel's camera service. Each instance fixes a preset index at construction. On each call,
 * invoke looks up the service, builds a WbState for that preset and emits it on the WB flow. For
 * the fixed-temperature presets it first emits the matching slider position on the progress flow.
 * When the panel has no service the tap is ignored and Unit is still returned.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.home.main.ui.bottom.CameraProWbSetFragment;
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService;
import com.yy.yycampro.home.main.ui.bottom.WBName;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WhiteBalancePresetAction implements Function1 {
    /**
     * Chooses the preset: 0 is auto, 1 to 3 are cloud, sun and tungsten, and any other value falls
     * to fluorescent.
     */
    public final /* synthetic */ int presetIndex;

    /**
     * Panel whose service receives the new state; the service is looked up again on every tap, so
     * one attached after construction is still used.
     */
    public final /* synthetic */ CameraProWbSetFragment bottomPanel;

    public /* synthetic */ WhiteBalancePresetAction(CameraProWbSetFragment panel, int index) {
        this.presetIndex = index;
        this.bottomPanel = panel;
    }

    @Override
    public final Object invoke(Object arg) {
        int index = this.presetIndex;
        CameraProWbSetFragment panel = this.bottomPanel;
        View view = (View) arg;
        switch (index) {
            case 0: {
                // Throws NullPointerException when the tapped view is null; the view is not used
                // otherwise.
                view.getClass();
                ICameraProSetService cameraProSetService = panel.getService();
                if (cameraProSetService != null) {
                    // Auto keeps the colour temperature currently held in the WB flow, so
                    // switching to auto does not move the temperature, and the progress flow is
                    // left untouched.
                    float kelvin = ((WbState) cameraProSetService.getWBFlow().getValue()).getKelvin();
                    cameraProSetService.getWBFlow().tryEmit(new WbState(WBName.AUTO, kelvin));

                    // Auto is the only preset that reports this statistics event in addition to
                    // the preset name.
                    StatisticsReporter2.reportEvent("60142174", null);
                    CameraProWbSetFragment.reportPresetSelected("auto");
                }

                return Unit.INSTANCE;
            }
            case 1: {
                view.getClass();
                ICameraProSetService cameraProSetService1 = panel.getService();
                if (cameraProSetService1 != null) {
                    ICameraProSetService iCameraProSetService2 = cameraProSetService1;
                    float progress1 = 6000.0f;
                    // Converts the fixed temperature 6000 into a slider position through the
                    // service so slider and preset agree; the progress is emitted before the WB
                    // state.
                    int target = iCameraProSetService2.getWbProgress(progress1);
                    cameraProSetService1.getProgressWbFlow().tryEmit(new IsoObservation(target));
                    cameraProSetService1.getWBFlow().tryEmit(new WbState(WBName.DARK, progress1));
                    CameraProWbSetFragment.reportPresetSelected("cloud");
                }

                return Unit.INSTANCE;
            }
            case 2: {
                view.getClass();
                ICameraProSetService cameraProSetService2 = panel.getService();
                if (cameraProSetService2 != null) {
                    ICameraProSetService iCameraProSetService2 = cameraProSetService2;
                    // Same sequence as the cloud preset, with 5600 and WBName.DAYLIGHT, reported
                    // as "sun".
                    float progress2 = 5600.0f;
                    int target = iCameraProSetService2.getWbProgress(progress2);
                    cameraProSetService2.getProgressWbFlow().tryEmit(new IsoObservation(target));
                    cameraProSetService2.getWBFlow().tryEmit(new WbState(WBName.DAYLIGHT, progress2));
                    CameraProWbSetFragment.reportPresetSelected("sun");
                }

                return Unit.INSTANCE;
            }
            case 3: {
                view.getClass();
                ICameraProSetService cameraProSetService3 = panel.getService();
                if (cameraProSetService3 != null) {
                    ICameraProSetService iCameraProSetService = cameraProSetService3;
                    // Tungsten uses the lowest fixed value of the presets, 3200.
                    float progress3 = 3200.0f;
                    int target = iCameraProSetService.getWbProgress(progress3);
                    cameraProSetService3.getProgressWbFlow().tryEmit(new IsoObservation(target));
                    cameraProSetService3.getWBFlow().tryEmit(new WbState(WBName.TUNGSTEN, progress3));
                    CameraProWbSetFragment.reportPresetSelected("tungsten");

                }

                return Unit.INSTANCE;
            }
            default: {
                view.getClass();
                ICameraProSetService cameraProSetService4 = panel.getService();
                if (cameraProSetService4 != null) {
                    ICameraProSetService iCameraProSetService4 = cameraProSetService4;
                    // Any index other than 0 to 3 lands here and applies 4000 with
                    // WBName.FLUORESCENT.
                    float progress4 = 4000.0f;
                    int target = iCameraProSetService4.getWbProgress(progress4);
                    cameraProSetService4.getProgressWbFlow().tryEmit(new IsoObservation(target));
                    cameraProSetService4.getWBFlow().tryEmit(new WbState(WBName.FLUORESCENT, progress4));
                    CameraProWbSetFragment.reportPresetSelected("fluorescent");
                }

                return Unit.INSTANCE;
            }
        }

    }
}
