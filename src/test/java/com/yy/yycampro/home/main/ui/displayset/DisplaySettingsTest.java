package com.yy.yycampro.home.main.ui.displayset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.yycampro.R;

import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.databinding.HomeDisplaySettingDialogBinding;
import com.yy.yycampro.home.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.orangefilterpub.OrangeFilter;
import com.yy.yycampro.login.main.PhoneSignIn;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;

/**
 * Display settings of the home screen: the right panel's display row opens the picture-adjustment
 * dialog (for a signed-in user); a tile picks a parameter and the slider sets it. Closing the
 * dialog stores the values for the signed-in user, and the next start of the home screen loads
 * them again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplaySettingsTest {

    @Test
    public void sliderValueIsStoredAndLoadedOnTheNextStart() throws Exception {
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        DisplaySettingDialogFragment dialog = open(home);
        HomeDisplaySettingDialogBinding binding = dialog.getBinding();
        assertEquals(10, binding.rightLayout.getChildCount());

        // Pick contrast (second tile) and move the slider to +20.
        binding.rightLayout.getChildAt(1).performClick();
        idle();
        DisplaySetItemData contrast = dialog.getSelectedItem();
        assertEquals("contrastIntensity", contrast.getEffectParamName());
        binding.sliderView.getProgressBar().setProgress(20);
        idle();
        assertEquals(20, contrast.getProgressCur());
        assertEquals(home.getString(R.string.contrast) + ": +20", binding.titleText.getText().toString());
        assertEquals(0.4f, contrast.getEffectValue(), 1e-4);

        dialog.dismiss();
        idle();
        String stored = CommonPrefs.getInstance().getString(DisplaySetManager.Companion.buildConfigKey(), null);
        assertNotNull("closing the dialog stored nothing", stored);
        assertTrue(stored, stored.contains("\"effectParamName\":\"contrastIntensity\""));

        // A new start of the home screen loads the stored value into the dialog.
        home.finish();
        FragmentActivity again = startHome();
        DisplaySettingDialogFragment reopened = open(again);
        reopened.getBinding().rightLayout.getChildAt(1).performClick();
        idle();
        assertEquals(20, reopened.getSelectedItem().getProgressCur());
        assertEquals(20, reopened.getBinding().sliderView.getProgressBar().getProgress());
    }

    @Test
    public void resetPutsEveryParameterBackToItsDefault() throws Exception {
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        DisplaySettingDialogFragment dialog = open(home);
        HomeDisplaySettingDialogBinding binding = dialog.getBinding();
        binding.rightLayout.getChildAt(1).performClick();
        idle();
        binding.sliderView.getProgressBar().setProgress(20);
        idle();
        DisplaySetItemData contrast = dialog.getSelectedItem();
        assertEquals(20, contrast.getProgressCur());

        // The reset row asks first; its confirm button resets every parameter.
        binding.leftLayout.performClick();
        idle();
        DialogFragment ask = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("TwoButtonDialog");
        assertNotNull("the reset is not asked", ask);
        ask.requireView().findViewById(R.id.tvConfirm).performClick();
        idle();
        assertEquals(contrast.getProgressDefault(), contrast.getProgressCur());
        assertEquals(contrast.getProgressDefault(), binding.sliderView.getProgressBar().getProgress());
        assertEquals(contrast.getDefaultEffectValue(), contrast.getEffectValue(), 1e-4);
    }

    /**
     * Saturation and sharpen set in the dialog reach the effect engine: the display-set render loads
     * its effect package (shipped in the app's assets, unpacked to the files folder "displaysetting")
     * on the engine of the beauty service that the sign-in builds, and the values go to filter 0.
     */
    @Test
    public void saturationAndSharpenReachTheEffectEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String effect = new File(app.getFilesDir(), "displaysetting/displaysetting.json").getPath();
        List<String> engine = OrangeFilter.requests();

        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        DisplaySettingDialogFragment dialog = open(home);
        HomeDisplaySettingDialogBinding binding = dialog.getBinding();
        String[] names = {"saturationIntensity", "sharpenIntensity"};
        int[] tiles = {2, 8};
        // The user moves saturation three steps left (-15) and sharpen seven steps right (35).
        int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};
        int[] presses = {3, 7};
        for (int i = 0; i < tiles.length; i++) {
            binding.rightLayout.getChildAt(tiles[i]).performClick();
            idle();
            for (int press = 0; press < presses[i]; press++) {
                binding.sliderView.getProgressBar().onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            }
            idle();
            DisplaySetItemData item = dialog.getSelectedItem();
            assertEquals(names[i], item.getEffectParamName());
            String param = "paramf " + effect + " 0 " + names[i] + "=" + item.getEffectValue();
            await(() -> engine.contains(param));
        }
    }

    private static DisplaySettingDialogFragment open(FragmentActivity home) throws InterruptedException {
        home.findViewById(R.id.area_layout1).performClick();
        idle();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("DisplaySettingDialogFragment");
        assertTrue("display settings not shown", dialog instanceof DisplaySettingDialogFragment);
        DisplaySettingDialogFragment display = (DisplaySettingDialogFragment) dialog;
        await(() -> display.getBinding().rightLayout.getChildCount() > 0);
        return display;
    }

    private static FragmentActivity startHome() {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
