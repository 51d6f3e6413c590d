package com.yy.yycampro.home.main.ui.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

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
import com.yy.yycampro.home.main.ui.displayset.CameraSettingDialogFragment;
import com.yy.yycampro.login.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.LoginState;
import unnamed.PreviewSettings;
import unnamed.SettingsRepo;

/**
 * The camera settings of the home screen: the right panel's camera row opens the settings dialog
 * (for a signed-in user), and its options reach the app's stored settings and the media engine;
 * so do the pro panel's white-balance presets and the more panel's video format sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /** Preview scale row: the choice is stored in the app's prefs and handed to the engine's canvas. */
    @Test
    public void scaleRowStoresTheChoiceAndSetsTheEngineCanvas() throws Exception {
        FragmentActivity home = startHome();
        signIn();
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
        signIn();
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
        signIn();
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

    /** More panel's third tile opens the video format sheet; a resolution picked there reaches the engine. */
    @Test
    public void videoFormatTileOpensTheFormatSheet() throws Exception {
        FragmentActivity home = startHome();
        home.findViewById(R.id.avatar_cl3_home_shot).performClick();
        idle();
        MorePanelFragment panel = (MorePanelFragment)
                home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", panel);
        RecyclerView tiles = ((HomeFragmentMorePanelBinding) panel.getBinding()).recyclerView;
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();

        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("VideoFormatFragment");
        assertTrue("the tile opened no video format sheet", sheet instanceof VideoFormatFragment);
        RadioButton p720 = sheet.requireView().findViewById(R.id.resolution_radio_button_720);
        assertTrue(p720.isEnabled());
        p720.performClick();
        await(() -> capture().captureResolutionWidth == 1280);
        ThunderCameraCaptureParameters capture = capture();
        assertEquals(1280, capture.captureResolutionWidth);
        assertEquals(720, capture.captureResolutionHeight);
        assertTrue(p720.isChecked());
    }

    /** Without a signed-in user the camera row opens the login screen instead of the settings. */
    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        FragmentActivity home = startHome();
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

    private static FragmentActivity startHome() {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return home;
    }

    /** The sign-in SDK reports a successful sign-in, as it does once the user has signed in. */
    private static void signIn() throws InterruptedException {
        ILoginService login = AxisCenter.getService(ILoginService.class);
        login.loginSuccess(10001L, "tester");
        for (int i = 0; i < 300 && !(login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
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
