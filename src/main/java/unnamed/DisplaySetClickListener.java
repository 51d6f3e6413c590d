/*
 * Handles a click on one option of an on/off camera display setting. mode chooses the option: 0
 * serves onOption and any other value serves offOption.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.home.main.ui.displayset.CameraSettingsController;

public final class DisplaySetClickListener implements View.OnClickListener {
    public final CameraSettingsController holder;
    public final CameraCallback2 onSelect;
    public final CameraSettingAction onChange;
    /**
     * Selects the switch branch in onClick: 0 for the on option, anything else for the off option.
     */
    public final int mode;

    public DisplaySetClickListener(CameraSettingsController cameraSettingsController, CameraCallback2 cameraCallback2, CameraSettingAction cameraSettingAction, int i) {
        this.mode = i;
        this.holder = cameraSettingsController;
        this.onSelect = cameraCallback2;
        this.onChange = cameraSettingAction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        final CameraSettingAction cameraSettingAction = this.onChange;
        final CameraCallback2 cameraCallback2 = this.onSelect;
        final CameraSettingsController cameraSettingsController = this.holder;
        // Clicking the option that is already selected does nothing. Otherwise onSelect runs
        // first, then onChange receives TRUE for the on option or FALSE for the off option.
        switch (i) {
            case 0:
                if (!cameraSettingsController.getBinding().sectionLayout.isSelected()) {
                    cameraCallback2.invoke();
                    cameraSettingAction.invoke(Boolean.TRUE);
                    return;
                }
                return;
            default:
                if (!cameraSettingsController.getBinding().topLayout.isSelected()) {
                    cameraCallback2.invoke();
                    cameraSettingAction.invoke(Boolean.FALSE);
                    return;
                }
                return;
        }
    }
}
