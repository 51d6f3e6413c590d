/*
 * Supplies the click handlers of the right-hand panel. Kind chooses the action, and the fragment
 * gives access to its view model, parent FragmentManager and activity. Kinds 0 to 3 open a dialog
 * or the resource library after a login check, first marking the beauty panel as shown in the view
 * model; the default kind dims the screen for energy saving. Dialogs are looked up by tag on the
 * parent FragmentManager, so a second click does not stack a duplicate.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.yy.yycampro.baselib.utils.NetworkUtils;
import com.yy.yycampro.baselib.utils.ext.YYCamExtKt;
import com.yy.yycampro.home.main.HomeViewModel;
import com.yy.yycampro.home.main.ui.RightPanelAreaFragment;
import com.yy.yycampro.home.main.ui.bottom.CameraProSetFragment;
import com.yy.yycampro.home.main.ui.displayset.CameraSettingDialogFragment;
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import tv.athena.klog.api.KLog;

public final class RightPanelClickFunction implements Function1 {
    public final int kind;
    public final RightPanelAreaFragment fragment;

    public RightPanelClickFunction(RightPanelAreaFragment rightPanelAreaFragment, int i) {
        this.kind = i;
        this.fragment = rightPanelAreaFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        RightPanelAreaFragment panel = this.fragment;
        switch (i) {
            case 0:
                // Nothing happens unless ensureLoggedIn returns true.
                if (LoginChecker.ensureLoggedIn()) {
                    panel.getViewModel().updateBeautyPanelShow(true);
                    FragmentManager parentFragmentManager = panel.getParentFragmentManager();
                    Fragment proSetFragment = parentFragmentManager.findFragmentByTag("CameraProSetFragment");
                    KLog.i("CameraProSetFragment", "show: exitFragment=" + proSetFragment);
                    // The tag lookup keeps a single instance, but the click is still reported
                    // below even when the dialog is already open.
                    if (proSetFragment == null) {
                        new CameraProSetFragment().show(parentFragmentManager, "CameraProSetFragment");
                    }
                    StatisticsReporter2.reportEvent("60142119", null);
                }
                return unit;
            case 1:
                // Connectivity is checked before login, so offline users only get a toast from a
                // string resource and no login check runs.
                if (!NetworkUtils.INSTANCE.isNetworkAvailable()) {
                    YYCamExtKt.showToastRes(2131887529);
                } else if (LoginChecker.ensureLoggedIn()) {
                    panel.getViewModel().updateBeautyPanelShow(true);
                    KLog.i("RightPanelAreaFragment", "click resource library");
                    MetricsReportUtils.reportEvent(6, "mtrl/open", 0L, null, MapsKt.hashMapOf(TuplesKt.to("source", "rightToolbar")));
                    HomeViewModel viewModel = panel.getViewModel();
                    FragmentManager resourceFragmentManager = panel.getParentFragmentManager();
                    // The view model shows the library on the parent FragmentManager itself, with
                    // no tag check here.
                    viewModel.showResourceLibrary(resourceFragmentManager);
                }
                return unit;
            case 2:
                if (LoginChecker.ensureLoggedIn()) {
                    panel.getViewModel().updateBeautyPanelShow(true);
                    FragmentManager cameraFragmentManager = panel.getParentFragmentManager();
                    Fragment cameraSettingFragment = cameraFragmentManager.findFragmentByTag("CameraSettingDialogFragment");
                    KLog.i("CameraSettingDialogFragment", "show: exitFragment=" + cameraSettingFragment);
                    // Unlike kind 0, the open event is reported only when a new dialog is created.
                    if (cameraSettingFragment == null) {
                        MetricsReportUtils.reportEvent(14, "camr/device/panel_open", 0L, null, null);
                        new CameraSettingDialogFragment().show(cameraFragmentManager, "CameraSettingDialogFragment");
                    }
                }
                return unit;
            case 3:
                if (LoginChecker.ensureLoggedIn()) {
                    KLog.i("RightPanelAreaFragment", "initView: click displaysetting open dialog");
                    panel.getViewModel().updateBeautyPanelShow(true);
                    FragmentManager displayFragmentManager = panel.getParentFragmentManager();
                    Fragment displaySettingFragment = displayFragmentManager.findFragmentByTag("DisplaySettingDialogFragment");
                    KLog.i("DisplaySettingDialogFragment", "show: exitFragment=" + displaySettingFragment);
                    if (displaySettingFragment == null) {
                        new DisplaySettingDialogFragment().show(displayFragmentManager, "DisplaySettingDialogFragment");
                    }
                    // Both reports run on every logged-in click, whether or not a new dialog was
                    // shown.
                    StatisticsReporter2.reportEvent("60142170", null);
                    MetricsReportUtils.reportEvent(14, "disp/setting/open", 0L, null, null);
                }
                return unit;
            default:
                // A fragment without an activity does nothing.
                Activity activity = panel.getActivity();
                if (activity != null) {
                    // The saveEnergy flag makes this a one-shot action: once it is set, later
                    // clicks only log.
                    if (panel.getViewModel().isSaveEnergy()) {
                        KLog.i("RightPanelAreaFragment", "is save energy return");
                    } else {
                        Window window = activity.getWindow();
                        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
                        KLog.i("RightPanelAreaFragment", "save energy");
                        // A screenBrightness of 0 asks for the window's darkest level and
                        // overrides the user's brightness for this window only. setAttributes must
                        // be called for the change to take effect.
                        wl.screenBrightness = 0.0f;
                        window.setAttributes(wl);
                        panel.getViewModel().setSaveEnergy(true);
                    }
                }
                return unit;
        }
    }
}
