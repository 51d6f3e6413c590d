package com.yy.yycampro.home.main.ui.displayset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yy.yycampro.R;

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
import com.yy.yycampro.baselib.api.login.ILoginService;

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

        // The home screen opened again while the app runs (the user signed in) loads the stored value.
        home.finish();
        FragmentActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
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
        // The user taps each slider at 35% of its track: saturation (-50..50) -15, sharpen (0..100) 35.
        int[] values = {-15, 35};
        for (int i = 0; i < tiles.length; i++) {
            binding.rightLayout.getChildAt(tiles[i]).performClick();
            idle();
            tap(binding.sliderView.getProgressBar(), 0.35f);
            idle();
            DisplaySetItemData item = dialog.getSelectedItem();
            assertEquals(names[i], item.getEffectParamName());
            assertEquals(values[i], item.getProgressCur());
            String param = "paramf " + effect + " 0 " + names[i] + "=" + item.getEffectValue();
            await(() -> engine.contains(param));
        }
    }

    /**
     * The values set by a signed-in user come back after a restart (a new process: the launcher again,
     * the sign-in reported once the start-up has run): the dialog shows them and the effect engine gets them.
     */
    @Test
    public void sliderValueComesBackAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity home = startHome();
        PhoneSignIn.reportedBySdk();
        DisplaySettingDialogFragment dialog = open(home);
        dialog.getBinding().rightLayout.getChildAt(1).performClick();
        idle();
        // Contrast (-50..50) tapped at 70% of its track: +20.
        tap(dialog.getBinding().sliderView.getProgressBar(), 0.7f);
        idle();
        assertEquals(20, dialog.getSelectedItem().getProgressCur());
        String param = "paramf " + new File(app.getFilesDir(), "displaysetting/displaysetting.json").getPath()
                + " 0 contrastIntensity=" + dialog.getSelectedItem().getEffectValue();
        dialog.dismiss();
        idle();
        home.finish();
        idle();

        PhoneSignIn.newProcess(RuntimeEnvironment.getApplication());
        List<String> engine = OrangeFilter.requests();
        int before = engine.size();
        FragmentActivity again = startHome();
        // The start-up's auto sign-in is refused (the SDK keeps no credit for the reported uid), then
        // the SDK reports the user's sign-in.
        PhoneSignIn.waitFor(() -> !AxisCenter.getService(ILoginService.class).isLogin());
        PhoneSignIn.reportedBySdk();
        await(() -> engine.lastIndexOf(param) >= before);
        DisplaySettingDialogFragment reopened = open(again);
        reopened.getBinding().rightLayout.getChildAt(1).performClick();
        idle();
        assertEquals(20, reopened.getSelectedItem().getProgressCur());
        assertEquals(20, reopened.getBinding().sliderView.getProgressBar().getProgress());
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

    /** The app's start: the launcher (splash) opens the home screen. */
    /** The user taps the slider at [fraction] of its track. */
    private static void tap(SeekBar bar, float fraction) {
        assertTrue("the slider is not laid out", bar.isShown() && bar.getWidth() > 0);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static FragmentActivity startHome() {
        return (FragmentActivity) PhoneSignIn.startApp(RuntimeEnvironment.getApplication());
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
