package com.yy.yycampro.home.main.screenrecord;

import static com.yy.yycampro.TestViews.assertTappableWithWord;
import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.livesdk.ThunderEngine;
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.databinding.DialogMicSettingsBinding;
import com.yy.yycampro.home.databinding.FragmentScreenRecord2Binding;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment;
import com.yy.yycampro.home.main.ui.startway.StartModeRepo;
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager;
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveRecordFragment;
import com.yy.yycampro.login.main.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.LoginState;
import unnamed.ScreenCaptureSessionManager;

/**
 * Screen recording from the home screen: the more panel's screen-live tile opens the screen-record
 * mode; its start asks for the media-projection consent; the consent starts the foreground
 * ScreenCaptureService, which hands the composite screen source to the engine; exiting the mode
 * ends the capture, takes the source back from the engine, hands the mic back and restores the
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> homeController;

    @Test
    public void consentStartsCaptureThatHandsScreenSourceToEngine_exitRestoresCamera() throws Exception {
        HomeActivity home = startHome(true);
        ThunderEngine engine = ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
        // The user first switches the mic on in the more panel's mic settings.
        switchMicOn(home);
        assertTrue("the mic switch should open the engine's capture", engine.isLocalAudioCaptureEnabled());
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
        ScreenCaptureService service = controller.get();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());

        // The engine got the composite screen source over the service's projection, portrait 720p.
        ThunderScreenRecordCompositeVideoSource source = service.getVideoSource();
        assertNotNull("no screen source built", source);
        assertSame(source, engine.getCustomVideoSource());
        assertSame(service.getMediaProjection(), source.getMediaProjection());
        assertEquals(720, source.getCaptureWidth());
        assertEquals(1280, source.getCaptureHeight());
        assertEquals(30, source.getFps());
        assertTrue(source.getDpi() >= 320);
        assertTrue("the capture session should run the engine", engine.isCameraOpen());

        // Stop, then back: the capture stops, the service ends itself, then the camera comes back.
        mode.layoutFive.performClick();
        waitFor("the service ending itself", () -> shadowOf(service).isStoppedBySelf());
        assertFalse("the capture session's engine run should have stopped", engine.isCameraOpen());
        assertNull(service.getMediaProjection());
        controller.destroy();
        leave(mode);
        waitFor("the record mode closing", () -> home.getSupportFragmentManager().findFragmentByTag("ScreenRecordFragment2") == null);
        waitFor("the camera restored", engine::isCameraOpen);
        assertNull("the engine should let go of the disposed screen source", engine.getCustomVideoSource());
        assertTrue("the mic should be handed back as the user left it", engine.isLocalAudioCaptureEnabled());
        assertTrue(AxisCenter.getService(IThunderApi.class).getMicState().getValue());
        assertNull("the session should be over", ScreenCaptureSessionManager.holder.getCurrentTicket());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ScreenRecordFragment"));
    }

    /**
     * Once the engine holds the screen source the capture is ready, and the start way's PC tab
     * (the recording's PC page) scans for the PC's QR code through it; ending the recording ends
     * the scan.
     */
    @Test
    public void pcTabScansThroughTheReadyCapture() throws Exception {
        HomeActivity home = startHome(true);
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
        long id = ScreenCaptureSessionManager.holder.getCurrentTicket().getId();
        waitFor("the capture ready", () -> ScreenCaptureSessionManager.holder.isReady(id));

        home.findViewById(R.id.info_layout).performClick();
        idle(300);
        StartModeChooseFragment chooser = (StartModeChooseFragment) home.getSupportFragmentManager()
                .findFragmentByTag("StartModeChooseFragment");
        assertNotNull("开播 opened no start-way chooser", chooser);
        chooser.getBinding().areaBinding.thirdModeView.performClick();
        idle(300);
        assertTrue("the PC tab shows no recording page", chooser.getChildFragmentManager().getFragments().stream()
                .anyMatch(PcLiveRecordFragment.class::isInstance));
        PcLiveManager pc = StartModeRepo.Companion.getInstance().getPcLiveController();
        waitFor("the scan", () -> pc.getScanJobActive());
        assertTrue(StartModeRepo.Companion.getInstance().isInQRScan().getValue());
        assertEquals(1, ScreenCaptureSessionManager.holder.getSession().getOutputs().size());

        mode.layoutFive.performClick();
        waitFor("the scan ending with the recording", () -> !pc.getScanJobActive());
        waitFor("the service ending itself", () -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        leave(mode);
    }

    /**
     * The user leaves the app while recording: the float window shows, and its mic button mutes the
     * mic for a while (the engine's capture closes, the user's choice stays on) and gives it back.
     */
    @Test
    public void floatWindowInTheBackground_itsMicButtonMutesAndGivesTheMicBack() throws Exception {
        HomeActivity home = startHome(true);
        ThunderEngine engine = ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
        switchMicOn(home);
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
        View mic = floatWindowMic();
        assertTappableWithWord(mic, "麦克风");

        mic.performClick();
        idle(100);
        assertFalse("the mic button should mute the engine's capture", engine.isLocalAudioCaptureEnabled());
        assertTrue(mic.isSelected());
        assertTrue("the user's mic choice stays on", AxisCenter.getService(IThunderApi.class).getMicState().getValue());
        mic.performClick();
        idle(100);
        assertTrue("tapped again, the mic is given back", engine.isLocalAudioCaptureEnabled());
        assertFalse(mic.isSelected());

        homeController.start().resume();
        toForeground(true);
        assertEquals("back in the app, the float window hides", View.GONE, FloatWindowManager.getInstance(app)
                .getFloatRootView().getVisibility());
        mode.layoutFive.performClick();
        waitFor("the service ending itself", () -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull("the recording's end releases the float window", FloatWindowManager.getInstance(app).getFloatRootView());
        leave(mode);
    }

    /** A mute for a while would open a mic that the user left off on the way back: the button refuses. */
    @Test
    public void floatMicButtonLeavesAMicThatIsOffAlone() throws Exception {
        HomeActivity home = startHome(true);
        ThunderEngine engine = ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
        View mic = floatWindowMic();

        mic.performClick();
        idle(100);
        mic.performClick();
        idle(100);
        assertFalse("no mic opened", engine.isLocalAudioCaptureEnabled());
        assertFalse(mic.isSelected());
        homeController.start().resume();
        toForeground(true);
        mode.layoutFive.performClick();
        waitFor("the service ending itself", () -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        leave(mode);
    }

    /** Start, stop, start, stop on the same page: each recording is its own, and each is really stopped. */
    @Test
    public void startStopTwiceOnThePage_eachRecordingIsStopped() throws Exception {
        HomeActivity home = startHome(true);
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        long first = 0;
        for (int round = 1; round <= 2; round++) {
            ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
            long id = ScreenCaptureSessionManager.holder.getCurrentTicket().getId();
            assertTrue("the second start should be a new recording", id != first);
            first = id;
            mode.layoutFive.performClick();
            waitFor("recording " + round + " stopping", () -> shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
            assertNull("recording " + round + " should be over", ScreenCaptureSessionManager.holder.getCurrentTicket());
            waitFor("the page at rest", mode.layoutOne::isShown);
        }
        leave(mode);
    }

    /**
     * The system ends the projection: the record service's state reaches its end, and the record
     * page, which reads it, ends its recording and comes back to rest with its back offered.
     */
    @Test
    public void systemProjectionStop_stateReachesEnd_pageComesBackToRest() throws Exception {
        HomeActivity home = startHome(true);
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        ServiceController<ScreenCaptureService> controller = startCapture(home, mode);
        ScreenCaptureService service = controller.get();

        service.getProjectionCallback$app().onStop();
        waitFor("the service ending itself", () -> shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(IScreenRecordService.STATE_RECORD_END,
                AxisCenter.getService(IScreenRecordService.class).getScreenRecordState().getValue().intValue());
        leave(mode);
        waitFor("the record mode closing", () -> home.getSupportFragmentManager().findFragmentByTag("ScreenRecordFragment2") == null);
    }

    @Test
    public void refusedConsentStartsNoCapture() throws Exception {
        HomeActivity home = startHome(true);
        FragmentScreenRecord2Binding mode = openScreenRecordMode(home);
        Intent consent = pressStart(home, mode);

        shadowOf(home).receiveResult(consent, Activity.RESULT_CANCELED, null);
        idle(100);

        assertNull("a refused consent must start no capture", shadowOf(app).getNextStartedService());
        assertNull(ScreenCaptureSessionManager.holder.getCurrentTicket());
        // The mode is back at rest, with its start button offered again.
        assertEquals(View.VISIBLE, mode.layoutOne.getVisibility());
        assertEquals(View.GONE, mode.textOne.getVisibility());
    }

    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        HomeActivity home = startHome(false);
        pressScreenLiveTile(home);

        assertNull("the record mode must not open signed out",
                home.getSupportFragmentManager().findFragmentByTag("ScreenRecordFragment2"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("no login asked", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The sign-in and the engine live in static services: later tests start signed out, mic off. */
    @After
    public void signOut() {
        AxisCenter.getService(IThunderApi.class).enableMicPhone(false);
        ILoginService login = AxisCenter.getService(ILoginService.class);
        if (login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn) {
            login.logout();
        }
    }

    // ---- the user's steps ----

    private HomeActivity startHome(boolean signedIn) throws Exception {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        ILoginService login = AxisCenter.getService(ILoginService.class);
        boolean loggedIn = login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn;
        if (signedIn && !loggedIn) {
            // What the sign-in SDK's login event hands the app.
            login.loginSuccess(10001L, "screen");
            waitFor("signed in", () -> login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
        } else if (!signedIn && loggedIn) {
            login.logout();
        }
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1000);
        return homeController.get();
    }

    /** The user leaves the app (home stops) while recording; returns the float window's mic button. */
    private View floatWindowMic() {
        homeController.pause().stop();
        toForeground(false);
        View window = FloatWindowManager.getInstance(app).getFloatRootView();
        assertNotNull("no float window in the background", window);
        assertEquals(View.VISIBLE, window.getVisibility());
        return window.findViewById(R.id.iv_switch_floating);
    }

    /**
     * The host's process lifecycle, which tells the app that it left the foreground or came back
     * (each test's application is new, while the process lifecycle stays the first one's).
     */
    private static void toForeground(boolean foreground) {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (!foreground) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        idle(100);
    }

    /** The mode's back, offered once the stopped recording's page is at rest again. */
    private static void leave(FragmentScreenRecord2Binding mode) throws InterruptedException {
        waitFor("the stopped page offering its back", mode.iconOne::isShown);
        assertTappableWithWord(mode.iconOne, "返回");
        mode.iconOne.performClick();
    }

    /** Opens the more panel from the bottom bar and presses its screen-live tile. */
    private static void pressScreenLiveTile(HomeActivity home) {
        pressMorePanelTile(home, R.string.common_broadcast);
    }

    /** More panel → mic tile → the mic switch; closing the mic settings brings the panel back. */
    private static void switchMicOn(HomeActivity home) {
        pressMorePanelTile(home, R.string.app_chat_mic);
        MicSettingsDialog mic = (MicSettingsDialog) home.getSupportFragmentManager().findFragmentByTag("MicSettingsDialog");
        assertNotNull("the mic settings did not open", mic);
        DialogMicSettingsBinding micBinding = (DialogMicSettingsBinding) mic.getBinding();
        assertFalse(micBinding.firstImageView.isSelected());
        micBinding.firstImageView.performClick();
        idle(100);
        assertTrue(micBinding.firstImageView.isSelected());
        mic.dismiss();
        idle(500);
    }

    private static void pressMorePanelTile(HomeActivity home, int title) {
        if (home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment") == null) {
            home.findViewById(R.id.avatar_cl3_home_shot).performClick();
            idle(500);
        }
        Fragment panel = home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", panel);
        View tile = findText(panel.getView(), home.getString(title));
        assertNotNull("no tile " + home.getString(title), tile);
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        idle(500);
    }

    private static FragmentScreenRecord2Binding openScreenRecordMode(HomeActivity home) {
        pressScreenLiveTile(home);
        ScreenRecordSetupFragment mode = (ScreenRecordSetupFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ScreenRecordFragment2");
        assertNotNull("the screen-record mode did not open", mode);
        return (FragmentScreenRecord2Binding) mode.getBinding();
    }

    /**
     * Start, the system's consent with the projection token, and the foreground capture service
     * that the app asked for, run by the system; returns once the engine holds the screen source.
     */
    private ServiceController<ScreenCaptureService> startCapture(HomeActivity home, FragmentScreenRecord2Binding mode)
            throws InterruptedException {
        Intent consent = pressStart(home, mode);
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(token));
        idle(100);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the consent started no capture service", started);
        assertEquals(ScreenCaptureService.class.getName(), started.getComponent().getClassName());
        ServiceController<ScreenCaptureService> controller =
                Robolectric.buildService(ScreenCaptureService.class, started).create().startCommand(0, 1);
        ThunderEngine engine = ((ThunderImpl) AxisCenter.getService(IThunderApi.class)).getEngine();
        waitFor("a source handed to the engine", () -> engine.getCustomVideoSource() != null);
        return controller;
    }

    /** Presses the mode's start; returns the consent request it sent to the system. */
    private static Intent pressStart(HomeActivity home, FragmentScreenRecord2Binding mode) {
        mode.layoutOne.performClick();
        idle(100);
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no media-projection consent asked", consent);
        Intent expected = home.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(expected.getComponent(), consent.intent.getComponent());
        return consent.intent;
    }

    // ---- helpers ----

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The capture chain hops between the main thread and its capture thread. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(5);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

}
