package com.yy.yycampro.home.main.voicechanger;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.livesdk.ThunderEngine;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.databinding.DialogMicSettingsBinding;
import com.yy.yycampro.home.databinding.DialogVoiceChangerBinding;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.HomeViewModel;
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;

/**
 * The voice changer from the home screen: the more panel's mic tile opens the mic settings, whose
 * sound-effect row opens the voice changer panel; a voice picked there and confirmed reaches the
 * engine as that voice's mode.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedAndConfirmedVoiceReachesTheEngine() {
        HomeActivity home = startHome();
        VoiceChangerDialog panel = openVoiceChanger(home, openMicSettings(home));
        VoiceChangerManager manager = manager(home);
        ThunderEngine engine = engine();
        assertEquals(VoiceChangerEffect.NONE.getSdkMode(), engine.getVoiceChanger());

        // The user taps "cold" in the list: it is selected, not yet applied.
        pickEffect(panel, VoiceChangerEffect.COLD);
        assertEquals(VoiceChangerEffect.COLD.getId(), manager.getUiState().getValue().getSelectedId());
        assertEquals(VoiceChangerEffect.NONE.getSdkMode(), engine.getVoiceChanger());

        // The confirm button applies it: the engine takes the voice's mode, the panel closes.
        binding(panel).titleText.performClick();
        idle(300);
        assertEquals(VoiceChangerEffect.COLD.getSdkMode(), engine.getVoiceChanger());
        assertEquals(VoiceChangerEffect.COLD, manager.currentEffect());
        assertNull("the panel should close once the voice applies",
                home.getSupportFragmentManager().findFragmentByTag(VoiceChangerDialog.TAG));
    }

    @Test
    public void vipVoiceIsRefusedForNonVipUser() {
        HomeActivity home = startHome();
        VoiceChangerDialog panel = openVoiceChanger(home, openMicSettings(home));
        VoiceChangerManager manager = manager(home);

        pickEffect(panel, VoiceChangerEffect.LUBAN);
        binding(panel).titleText.performClick();
        idle(300);

        // Billing answers unpaid: the VIP voice stays off the engine and the panel stays open.
        assertEquals(VoiceChangerEffect.NONE.getSdkMode(), engine().getVoiceChanger());
        assertEquals(VoiceChangerEffect.NONE, manager.currentEffect());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(VoiceChangerDialog.TAG));

        // Leaving the panel unconfirmed goes back to the voice in force on entry.
        binding(panel).firstImageView.performClick();
        idle(300);
        assertEquals(VoiceChangerEffect.NONE.getSdkMode(), engine().getVoiceChanger());
        assertEquals(VoiceChangerEffect.NONE.getId(), manager.getUiState().getValue().getSelectedId());
    }

    @Test
    public void heldRecordPillRecordsAnAuditionThatPlaysBack() {
        HomeActivity home = startHome();
        ThunderEngine engine = engine();
        // The user switches the mic on in the mic settings, then opens the voice changer.
        DialogMicSettingsBinding mic = openMicSettings(home);
        mic.firstImageView.performClick();
        idle(100);
        assertTrue("the mic switch should open the engine's capture", engine.isLocalAudioCaptureEnabled());
        assertTrue(mic.firstImageView.isSelected());
        VoiceChangerDialog panel = openVoiceChanger(home, mic);
        VoiceChangerManager manager = manager(home);
        assertTrue(panel.getMicOpen());

        pickEffect(panel, VoiceChangerEffect.ETHEREAL);
        assertEquals(VoiceChangerAuditionState.IDLE, audition(manager));

        // Holding the record pill records with the picked voice, the encoder kept off the output.
        View pill = binding(panel).linearLayout;
        long down = SystemClock.uptimeMillis();
        pill.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        idle(2100);
        assertEquals(VoiceChangerAuditionState.RECORDING, audition(manager));
        assertEquals(2000L, manager.getUiState().getValue().getRecordMillis());
        assertEquals(VoiceChangerEffect.ETHEREAL.getSdkMode(), engine.getVoiceChanger());

        // Letting go ends the recording: it is kept as the audition of this voice, the engine goes
        // back to the voice in force and the encoder comes back.
        pill.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
        waitFor("the recording kept", () -> audition(manager) == VoiceChangerAuditionState.RECORDED);
        assertEquals(VoiceChangerEffect.NONE.getSdkMode(), engine.getVoiceChanger());
        assertTrue("the mic stays as the user left it", engine.isLocalAudioCaptureEnabled());
        assertTrue(binding(panel).secondImageView.isShown());

        // A tap on the pill plays the recording back, then it is offered again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        pill.performClick();
        waitFor("the playback", () -> audition(manager) == VoiceChangerAuditionState.PLAYING);
        idle(2100);
        waitFor("the playback's end", () -> audition(manager) == VoiceChangerAuditionState.RECORDED);
    }

    /** The engine service lives in a static: later tests start with the mic off and no voice. */
    @After
    public void resetEngine() {
        IThunderApi api = AxisCenter.getService(IThunderApi.class);
        api.enableMicPhone(false);
        api.setVoiceChanger(VoiceChangerEffect.NONE.getSdkMode());
    }

    // ---- the user's steps ----

    private HomeActivity startHome() {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);
        return home;
    }

    /** More panel → mic tile: the mic settings. */
    private static DialogMicSettingsBinding openMicSettings(HomeActivity home) {
        home.findViewById(R.id.avatar_cl3_home_shot).performClick();
        idle(500);
        Fragment morePanel = home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", morePanel);
        clickRow(findText(morePanel.getView(), home.getString(R.string.app_chat_mic)));
        MicSettingsDialog mic = (MicSettingsDialog) home.getSupportFragmentManager().findFragmentByTag("MicSettingsDialog");
        assertNotNull("the mic settings did not open", mic);
        return (DialogMicSettingsBinding) mic.getBinding();
    }

    /** The mic settings' sound-effect row: the voice changer. */
    private static VoiceChangerDialog openVoiceChanger(HomeActivity home, DialogMicSettingsBinding mic) {
        assertEquals(View.VISIBLE, mic.secondLayout.getVisibility());
        mic.secondLayout.performClick();
        idle(500);
        VoiceChangerDialog panel = (VoiceChangerDialog) home.getSupportFragmentManager()
                .findFragmentByTag(VoiceChangerDialog.TAG);
        assertNotNull("the voice changer did not open", panel);
        return panel;
    }

    private static void pickEffect(VoiceChangerDialog panel, VoiceChangerEffect effect) {
        RecyclerView list = binding(panel).listRecyclerView;
        list.scrollToPosition(effect.ordinal());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        View row = findText(list, panel.getString(effect.getDisplayNameRes()));
        assertNotNull("no row for " + effect, row);
        clickRow(row);
        // The selection looks up a cached audition off the main thread.
        VoiceChangerManager manager = panel.getViewModel().getVoiceChangerManager();
        waitFor("the selection of " + effect, () -> effect.getId().equals(manager.getUiState().getValue().getSelectedId()));
    }

    private static VoiceChangerAuditionState audition(VoiceChangerManager manager) {
        return manager.getUiState().getValue().getAudition();
    }

    private static DialogVoiceChangerBinding binding(VoiceChangerDialog panel) {
        return (DialogVoiceChangerBinding) panel.getBinding();
    }

    private static VoiceChangerManager manager(HomeActivity home) {
        return new ViewModelProvider(home).get(HomeViewModel.class).getVoiceChangerManager();
    }

    private static ThunderEngine engine() {
        return ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
    }

    // ---- helpers ----

    private static void clickRow(View view) {
        assertNotNull(view);
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The row's own click listener sits on the item root or below it.
        View target = view;
        while (target != row && !target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

}
