package com.yy.yycampro.home.main.ui.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.livesdk.ThunderCameraCaptureParameters;
import com.pelmezo.livesdk.ThunderEngine;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.databinding.HomeFragmentMorePanelBinding;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.home.main.ui.displayset.CameraSettingDialogFragment;
import com.yy.yycampro.login.main.LoginActivity;
import com.yy.yycampro.TestViews;
import com.yy.yycampro.login.main.PhoneSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.LoginState;
import unnamed.PreviewSettings;
import unnamed.SettingsRepo;

/**
 * The camera settings of the home screen: the right panel's camera row opens the settings dialog
 * (for a signed-in user), and its options reach the app's stored settings and the media engine;
 * so do the pro panel's white-balance presets, zoom and ISO sliders, the right panel's flip row and
 * the more panel's video format sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    private static ActivityController<HomeActivity> homeController;

    /**
     * Leaving the screen closes its panels; the app's services outlive a test, so a panel left open
     * would keep following (and moving) their settings in the next test.
     */
    @After
    public void leaveHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            homeController = null;
            idle();
        }
    }

    /** Preview scale row: the choice is stored in the app's prefs and handed to the engine's canvas. */
    @Test
    public void scaleRowStoresTheChoiceAndSetsTheEngineCanvas() throws Exception {
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        View dialog = openCameraSettings(home);
        boolean before = SettingsRepo.INSTANCE.isFit();

        dialog.findViewById(R.id.funcs_it01).performClick();
        idle();

        boolean fit = !before;
        assertEquals(fit, PreviewSettings.previewScaleFit);
        assertEquals(fit, CommonPrefs.getInstance().getBoolean("sp_preview_scale_fit", !fit));
        assertEquals(fit ? 1 : 2, engineInt("canvasScaleMode"));
    }

    /** Facing options: choosing the back camera switches the engine and the app's facing state follows. */
    @Test
    public void backCameraOptionSwitchesTheEngineCamera() throws Exception {
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        ThunderEngine engine = engine();
        engine.switchFrontCamera(true);
        View dialog = openCameraSettings(home);
        assertTrue(dialog.findViewById(R.id.funcs_l1).isSelected());

        dialog.findViewById(R.id.funcs_l2).performClick();
        idle();

        assertFalse(engine.isFrontCamera());
        assertFalse(AxisCenter.getService(IThunderApi.class).isFrontCamera());
    }

    /**
     * Pro panel's white-balance row: it opens the preset picker, a preset goes to the app's WB state
     * and the engine's colour temperature, and after the picker closes the row opens it again.
     */
    @Test
    public void whiteBalanceRowOpensThePresetPicker() throws Exception {
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        home.findViewById(R.id.area_layout2).performClick();
        idle();
        CameraProSetFragment panel = (CameraProSetFragment)
                home.getSupportFragmentManager().findFragmentByTag("CameraProSetFragment");
        assertNotNull("the pro panel did not open", panel);

        panel.getBinding().itemLayout4.performClick();
        idle();
        CameraProWbSetFragment picker = (CameraProWbSetFragment)
                panel.getChildFragmentManager().findFragmentByTag("CameraProWbSetFragment");
        assertNotNull("the white-balance row opened no preset picker", picker);
        picker.getBinding().wbIcon2.performClick();
        idle();
        ICameraProSetService service = AxisCenter.getService(ICameraProSetService.class);
        assertEquals(WBName.DARK, service.getWBFlow().getValue().getWbName());
        ThunderEngine engine = engine();
        await(() -> Math.abs(engine.getCameraTemperature() - 6000f) < 0.5f);
        assertEquals(6000f, engine.getCameraTemperature(), 0.5f);

        picker.dismiss();
        idle();
        assertEquals(State.SUB_WB, service.getStateFlow().getValue());
        panel.getBinding().itemLayout4.performClick();
        idle();
        assertNotNull("the row did not open the picker again",
                panel.getChildFragmentManager().findFragmentByTag("CameraProWbSetFragment"));
    }

    /**
     * The video format sheet (opened by the more panel's video-setting action): a resolution picked
     * there reaches the engine.
     */
    @Test
    public void videoFormatSheetSetsTheEngineResolution() throws Exception {
        FragmentActivity home = startHome();
        VideoFormatFragment sheet = openVideoFormatSheet(home);
        RadioButton p720 = sheet.requireView().findViewById(R.id.resolution_radio_button_720);
        assertTrue(p720.isEnabled());
        p720.performClick();
        await(() -> capture().captureResolutionWidth == 1280);
        ThunderCameraCaptureParameters capture = capture();
        assertEquals(1280, capture.captureResolutionWidth);
        assertEquals(720, capture.captureResolutionHeight);
        assertTrue(p720.isChecked());
    }

    /** 60F is a VIP format: for a user who is not VIP it opens the paywall and the engine keeps its rate. */
    @Test
    public void vipFrameRateOpensThePaywallAndStaysOffTheEngine() throws Exception {
        FragmentActivity home = startPreviewingHome();
        int before = capture().captureFrameRate;
        VideoFormatFragment sheet = openVideoFormatSheet(home);

        sheet.requireView().findViewById(R.id.rb_fps_60).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("VipGuideDialogFragment") != null);

        assertNotNull("no paywall for a VIP format",
                home.getSupportFragmentManager().findFragmentByTag("VipGuideDialogFragment"));
        assertEquals(before, capture().captureFrameRate);
        assertTrue(before != 60);
    }

    /** A VIP frame rate that the engine refuses leaves the sheet showing the rate in use. */
    @Test
    public void refusedFrameRateLeavesTheAppliedRateChecked() throws Exception {
        FragmentActivity home = startPreviewingHome();
        VideoFormatFragment sheet = openVideoFormatSheet(home);
        RadioButton fps60 = sheet.requireView().findViewById(R.id.rb_fps_60);
        RadioGroup rates = (RadioGroup) fps60.getParent();
        int before = rates.getCheckedRadioButtonId();

        fps60.performClick();
        await(() -> home.getSupportFragmentManager().findFragmentByTag("VipGuideDialogFragment") != null);

        assertEquals(before, rates.getCheckedRadioButtonId());
        assertFalse(fps60.isChecked());
    }

    /** The stored video format is what the preview starts with, and the sheet shows it. */
    @Test
    public void storedVideoFormatIsAppliedAtStart() throws Exception {
        CommonPrefs.getInstance().putInt("SP_VIDEO_RESOLUTION", 720);
        CommonPrefs.getInstance().putInt("SP_VIDEO_FPS", 24);
        FragmentActivity home = startPreviewingHome();

        ThunderCameraCaptureParameters capture = capture();
        assertEquals(1280, capture.captureResolutionWidth);
        assertEquals(720, capture.captureResolutionHeight);
        assertEquals(24, capture.captureFrameRate);
        VideoFormatFragment sheet = openVideoFormatSheet(home);
        assertTrue(((RadioButton) sheet.requireView().findViewById(R.id.resolution_radio_button_720)).isChecked());
        assertTrue(((RadioButton) sheet.requireView().findViewById(R.id.rb_fps_24)).isChecked());
    }

    /** More panel: 翻转 turns the engine to the other camera, 镜像 turns the front mirror over. */
    @Test
    public void flipAndMirrorTilesReachTheEngine() throws Exception {
        FragmentActivity home = startPreviewingHome();
        ThunderEngine engine = engine();
        boolean front = engine.isFrontCamera();
        tapTile(openMorePanel(home), 2, R.string.switch_camera);
        assertEquals(!front, engine.isFrontCamera());

        boolean mirror = AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue();
        tapTile(openMorePanel(home), 5, R.string.home_more_panel_mirror);
        await(() -> AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue() != mirror);
        assertEquals(!mirror, AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue());
        assertEquals(mirror ? 0 : 1, engineInt("mirrorMode") & 1);
    }

    /** More panel: 美颜设置 opens the beauty panel and 特效 the effect panel, each in the more panel's place. */
    @Test
    public void beautyAndEffectTilesOpenTheirPanels() throws Exception {
        FragmentActivity home = startHome();
        tapTile(openMorePanel(home), 1, R.string.beauty_set);
        assertNotNull("the beauty tile opened no beauty panel",
                home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment"));

        tapTile(openMorePanel(home), 3, R.string.home_more_panel_effect);
        assertNotNull("the effect tile opened no effect panel",
                home.getSupportFragmentManager().findFragmentByTag("EmojiEffectViewPageDialogFragment"));
    }

    /**
     * Lens and zoom: the right panel's flip row turns the engine to the other camera, and once the
     * pro panel knows the camera can zoom it shows the zoom row, whose slider sets the engine zoom.
     */
    @Test
    public void flipRowAndZoomSliderReachTheEngine() throws Exception {
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        ThunderEngine engine = engine();
        boolean front = engine.isFrontCamera();
        home.findViewById(R.id.area_layout4).performClick();
        idle();
        assertEquals(!front, engine.isFrontCamera());
        assertEquals(!front, AxisCenter.getService(IThunderApi.class).isFrontCamera());

        CameraProSetFragment panel = openProPanel(home);
        assertEquals(View.VISIBLE, panel.getBinding().itemLayout5.getVisibility());
        panel.getBinding().itemLayout5.performClick();
        idle();
        assertEquals(State.SUB_ZOOM, AxisCenter.getService(ICameraProSetService.class).getStateFlow().getValue());
        SeekBar slider = panel.getBinding().sliderFour.findViewById(R.id.slider_bar_main_view);
        float zoom = userMoves(slider, 4) / 100f * (8f - 1f) + 1f;
        await(() -> Math.abs(engine.getCameraZoomFactor() - zoom) < 0.01f);
        assertEquals(zoom, engine.getCameraZoomFactor(), 0.01f);
        assertTrue(zoom > 1f);
    }

    /** Zoom gears where decimals are written with a comma: the 3x gear sets the engine zoom. */
    @Test
    public void zoomGearSetsTheEngineZoomInACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            FragmentActivity home = startPreviewingHome();
            await(() -> home.getSupportFragmentManager().findFragmentByTag("CameraZoomFragment") != null);
            Fragment gears = home.getSupportFragmentManager().findFragmentByTag("CameraZoomFragment");
            assertNotNull("no zoom gears on the preview", gears);
            gears.requireView().findViewById(tv.athena.live.beauty.R.id.tv_zoom_gear2).performClick();
            idle();
            assertEquals(3f, engine().getCameraZoomFactor(), 0.01f);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** EV: moved by the user, the pro panel's EV slider sets the engine's exposure compensation (0..1). */
    @Test
    public void evSliderSetsTheEngineExposure() throws Exception {
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        CameraProSetFragment panel = openProPanel(home);

        int progress = userMoves(panel.getBinding().sliderOne.findViewById(R.id.slider_bar_main_view), 3);

        ThunderEngine engine = engine();
        await(() -> Math.abs(engine.getCameraExposureCompensation() - progress / 100f) < 0.001f);
        assertEquals(progress / 100f, engine.getCameraExposureCompensation(), 0.001f);
    }

    /**
     * ISO: moved by the user, the pro panel's ISO slider sets a custom ISO in the camera's range
     * (100..3200 on the stand-in), and the engine gets that value.
     */
    @Test
    public void isoSliderSetsACustomIsoOnTheEngine() throws Exception {
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        CameraProSetFragment panel = openProPanel(home);
        ICameraProSetService service = AxisCenter.getService(ICameraProSetService.class);

        userMoves(panel.getBinding().sliderTwo.findViewById(R.id.slider_bar_main_view), 3);

        ThunderEngine engine = engine();
        // The panel keeps the slider in step with the camera, so the value may settle once more.
        await(() -> service.getISOFlow().getValue().getIsoValue() >= 100f
                && Math.abs(engine.getCameraExposureISO() - service.getISOFlow().getValue().getIsoValue()) < 0.5f);
        IsoSetting iso = service.getISOFlow().getValue();
        assertEquals(ISOName.CUSTOM, iso.getIsoName());
        assertTrue("ISO outside the camera's range: " + iso, iso.getIsoValue() >= 100f && iso.getIsoValue() <= 3200f);
        assertEquals(iso.getIsoValue(), engine.getCameraExposureISO(), 0.5f);
    }

    /**
     * ISO auto: after a custom ISO the ISO slider shows its value and title and its auto icon; a
     * tap on the icon puts ISO back to auto and the engine's exposure back on auto.
     */
    @Test
    public void isoAutoIconPutsTheEngineBackOnAutoIso() throws Exception {
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        CameraProSetFragment panel = openProPanel(home);
        ICameraProSetService service = AxisCenter.getService(ICameraProSetService.class);
        View slider = panel.getBinding().sliderTwo;
        userMoves(slider.findViewById(R.id.slider_bar_main_view), 3);
        await(() -> service.getISOFlow().getValue().getIsoName() == ISOName.CUSTOM && engineFlag("exposureLocked"));
        assertTrue("no custom ISO on the engine", engineFlag("exposureLocked"));
        String iso = String.format("%.0f", service.getISOFlow().getValue().getIsoValue());
        await(() -> iso.equals(((TextView) slider.findViewById(R.id.slider_title_view)).getText().toString()));
        assertEquals(iso, ((TextView) slider.findViewById(R.id.slider_title_view)).getText().toString());
        assertEquals("ISO", ((TextView) slider.findViewById(R.id.slider_value_view)).getText().toString());

        ImageView icon = slider.findViewById(R.id.flash_view);
        assertTrue("the ISO auto icon is not shown", icon.isShown() && icon.getDrawable() != null);
        // The icon's container takes the tap.
        ((View) icon.getParent()).performClick();
        idle();
        await(() -> !engineFlag("exposureLocked"));
        assertEquals(ISOName.AUTO, service.getISOFlow().getValue().getIsoName());
        assertFalse("the engine's exposure stayed on the fixed ISO", engineFlag("exposureLocked"));
    }

    /**
     * A new user's first start: the app reports the front mirror on, and the engine mirrors the
     * preview from its creation.
     */
    @Test
    public void engineMirrorMatchesTheAppsAtStart() throws Exception {
        // Earlier tests of this JVM may have stored a mirror; a new user has none.
        CommonPrefs.getInstance().remove("SP_FRONT_CAMERA_MIRROR_ENABLED");
        PhoneSignIn.newProcess(RuntimeEnvironment.getApplication());
        startPreviewingHome();
        assertTrue(AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue());
        assertEquals(1, engineInt("mirrorMode") & 1);
    }

    /**
     * The front mirror turned off in the camera settings is kept: after a restart (a new process: a
     * new Thunder service, the home screen again) the app's setting and the engine's preview are unmirrored.
     */
    @Test
    public void frontMirrorTurnedOffStaysOffAfterARestart() throws Exception {
        // Earlier tests of this JVM may have turned it; a user's first start has it on.
        AxisCenter.getService(IThunderApi.class).setFrontCameraMirrorEnabled(true);
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        View dialog = openCameraSettings(home);
        dialog.findViewById(R.id.funcs_l1).performClick();
        idle();
        dialog.findViewById(R.id.funcs_l3).performClick();
        await(() -> !AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue());
        assertFalse(AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue());
        leaveHome();
        PhoneSignIn.newProcess(RuntimeEnvironment.getApplication());
        try {
            home = startPreviewingHome();
            assertFalse("the restarted app has the mirror on again",
                    AxisCenter.getService(IThunderApi.class).getFrontCameraMirrorEnabled().getValue());
            assertEquals(0, engineInt("mirrorMode") & 1);
            PhoneSignIn.reportedBySdk();
            assertFalse(openCameraSettings(home).findViewById(R.id.funcs_l3).isSelected());
        } finally {
            AxisCenter.getService(IThunderApi.class).setFrontCameraMirrorEnabled(true);
        }
    }

    /**
     * White balance: moved by the user, the pro panel's WB slider gives the app's WB state a
     * temperature other than auto (a preset's where one is near), and the engine gets it.
     */
    @Test
    public void whiteBalanceSliderSetsTheEngineTemperature() throws Exception {
        FragmentActivity home = startPreviewingHome();
        PhoneSignIn.reportedBySdk();
        CameraProSetFragment panel = openProPanel(home);
        ICameraProSetService service = AxisCenter.getService(ICameraProSetService.class);

        userMoves(panel.getBinding().sliderThree.findViewById(R.id.slider_bar_main_view), 3);

        ThunderEngine engine = engine();
        await(() -> service.getWBFlow().getValue().getWbName() != WBName.AUTO
                && Math.abs(engine.getCameraTemperature() - service.getWBFlow().getValue().getKelvin()) < 0.5f);
        assertEquals(service.getWBFlow().getValue().getKelvin(), engine.getCameraTemperature(), 0.5f);
    }

    /** Without a signed-in user the camera row opens the login screen instead of the settings. */
    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        FragmentActivity home = startHome();
        // The login service outlives a test that signed in; its logout clears the uid on a worker.
        ILoginService login = AxisCenter.getService(ILoginService.class);
        login.logout();
        await(() -> !(login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn) && !login.isLogin());
        home.findViewById(R.id.area_layout3).performClick();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("CameraSettingDialogFragment"));
        Intent next;
        do {
            next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(LoginActivity.class.getName())));
        assertNotNull("the login screen was not opened", next);
    }

    private static MorePanelFragment openMorePanel(FragmentActivity home) {
        home.findViewById(R.id.avatar_cl3_home_shot).performClick();
        idle();
        MorePanelFragment panel = (MorePanelFragment)
                home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", panel);
        return panel;
    }

    /** Taps the more panel's tile at index, which shows the given label. */
    private static void tapTile(MorePanelFragment panel, int index, int label) {
        RecyclerView tiles = ((HomeFragmentMorePanelBinding) panel.getBinding()).recyclerView;
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        View tile = tiles.findViewHolderForAdapterPosition(index).itemView;
        assertNotNull(panel.getString(label), TestViews.findText(tile, panel.getString(label)));
        tile.performClick();
        idle();
    }

    /**
     * The sheet's opener is the more panel's video-setting action (MorePanelClickHandler action 2);
     * no tile of the panel carries it, so it is run on the open panel.
     */
    private static VideoFormatFragment openVideoFormatSheet(FragmentActivity home) {
        MorePanelFragment panel = openMorePanel(home);
        MoreSettingItem item = ((MoreSettingAdapter) ((HomeFragmentMorePanelBinding) panel.getBinding())
                .recyclerView.getAdapter()).getItems().get(2);
        new MorePanelClickHandler(panel, 2).invoke(item);
        idle();
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("VideoFormatFragment");
        assertTrue("no video format sheet", sheet instanceof VideoFormatFragment);
        return (VideoFormatFragment) sheet;
    }

    /** The app's start: the launcher (splash) runs the post-consent start-up and opens the home screen. */
    private static FragmentActivity startHome() {
        Application app = RuntimeEnvironment.getApplication();
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent[] home = new Intent[1];
        PhoneSignIn.waitFor(() -> (home[0] = PhoneSignIn.nextOrNull(app, HomeActivity.class)) != null);
        homeController = Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return homeController.get();
    }

    /** The home screen with the camera permission granted, so the engine preview runs. */
    private static FragmentActivity startPreviewingHome() throws InterruptedException {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity home = startHome();
        await(() -> engine().isCameraOpen());
        assertTrue("the preview did not start", engine().isCameraOpen());
        return home;
    }

    /**
     * Opens the pro panel from the right panel's row. The panel learns the camera's capabilities
     * while it shows and lays its rows out by them when opened, so it is opened, closed and opened
     * again, as a user does.
     */
    private static CameraProSetFragment openProPanel(FragmentActivity home) throws InterruptedException {
        ICameraProSetService service = AxisCenter.getService(ICameraProSetService.class);
        CameraProSetFragment panel = null;
        for (int i = 0; i < 2; i++) {
            if (panel != null) {
                await(() -> service.isSupportState(State.SUB_ZOOM) && service.getCameraIsoRange()[1] > 0f);
                panel.dismiss();
                idle();
            }
            home.findViewById(R.id.area_layout2).performClick();
            idle();
            panel = (CameraProSetFragment)
                    home.getSupportFragmentManager().findFragmentByTag("CameraProSetFragment");
            assertNotNull("the pro panel did not open", panel);
        }
        return panel;
    }

    /** Moves a slider right with the arrow key, as a user does; returns its new position. */
    private static int userMoves(SeekBar slider, int presses) {
        int before = slider.getProgress();
        for (int i = 0; i < presses; i++) {
            slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        idle();
        assertTrue("the slider did not move", slider.getProgress() > before);
        return slider.getProgress();
    }

    private static View openCameraSettings(FragmentActivity home) {
        home.findViewById(R.id.area_layout3).performClick();
        idle();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("CameraSettingDialogFragment");
        assertTrue("camera settings not shown", dialog instanceof CameraSettingDialogFragment);
        return dialog.requireView();
    }

    private static ThunderEngine engine() {
        ThunderEngine engine = ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
        assertNotNull("no engine", engine);
        return engine;
    }

    /** Reads a setting that the engine stand-in keeps but has no getter for. */
    private static int engineInt(String name) throws Exception {
        Field field = ThunderEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(engine());
    }

    private static boolean engineFlag(String name) {
        try {
            Field field = ThunderEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(engine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The capture size and frame rate the engine was last given. */
    private static ThunderCameraCaptureParameters capture() {
        try {
            Field field = ThunderEngine.class.getDeclaredField("captureParameters");
            field.setAccessible(true);
            return (ThunderCameraCaptureParameters) field.get(engine());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
