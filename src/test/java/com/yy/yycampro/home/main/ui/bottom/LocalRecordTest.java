package com.yy.yycampro.home.main.ui.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.pelmezo.livesdk.audio.IAudioFrameObserver;
import com.yy.yycampro.home.databinding.HomeFragmentMorePanelBinding;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.startway.NDILiveState;
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment;
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection;
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yyndi.yyNdiSend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;

import unnamed.AxisCenter;

/**
 * Local recording from the home screen: the more panel's 设备支持 tile opens the record panel, whose
 * bitrate and format choices and 开始录制 start a recording on the media-record service; 设备支持
 * while it runs stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordTest {

    private ActivityController<HomeActivity> homeController;

    @After
    public void tearDown() {
        // Leaving the screen releases its preview, so the next test starts with the engine stopped.
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle();
        }
    }

    private FragmentActivity startHome() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        return homeController.get();
    }

    @Test
    public void recordPanelStartsARecordingWithItsBitrateAndFormat() throws Exception {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = startHome();
        idle();
        PhoneSignIn.reportedBySdk();
        RecordPanelFragment panel = openRecordPanel(home);

        // The host's HEVC encoder tells the format it is configured with.
        MediaFormat[] configured = new MediaFormat[1];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC, new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configured[0] = format;
                    }
                }));
        View view = panel.requireView();
        view.findViewById(R.id.recordPanelRB3).performClick();
        view.findViewById(R.id.recordPanelRightRB2).performClick();
        assertEquals(50_000_000, panel.getBitrate());
        assertEquals(RecordFormat.HEVC, panel.getRecordFormat());

        view.findViewById(R.id.fragment_record_panel_text_view_3).performClick();
        idle();
        assertNull("the panel stayed open", home.getSupportFragmentManager().findFragmentByTag("RecordPanelFragment"));
        // The media-record service made the pending video entry and the exporter, fed by the
        // engine's frames through the frame bridge, started the recording and its timer.
        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        assertEquals(1, resolver.getInsertStatements().size());
        ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("video/mp4", entry.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(1, (int) entry.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        IMediaRecordService records = AxisCenter.getService(IMediaRecordService.class);
        waitFor(() -> records.recordStateFlow().getValue().isRecording);
        assertTrue("the recording did not start", records.isRecording());
        assertNotNull("the recording's encoder is not the panel's H.265", configured[0]);
        assertEquals(50_000_000, configured[0].getInteger(MediaFormat.KEY_BIT_RATE));
        // The home screen's touch area shows the running time, which advances.
        View timerView = home.findViewById(R.id.record_timer_view);
        waitFor(() -> timerView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, timerView.getVisibility());
        TextView shownTime = home.findViewById(R.id.record_time_view);
        waitFor(() -> !"00:00:00".equals(shownTime.getText().toString()));
        String firstTime = shownTime.getText().toString();
        waitFor(() -> !firstTime.equals(shownTime.getText().toString()));
        assertNotEquals("the shown time does not advance", firstTime, shownTime.getText().toString());

        // 设备支持 while recording asks; its 知道了 stops the recording, which is published.
        stopFromTheMorePanel(home);
        assertFalse(records.isRecording());
        assertEquals(0, resolver.getDeleteStatements().size());
        assertEquals(1, resolver.getUpdateStatements().size());
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(home.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());

        // The stop gave the reservation back: the next 开始录制 is taken and records again.
        openRecordPanel(home).requireView().findViewById(R.id.fragment_record_panel_text_view_3).performClick();
        idle();
        assertEquals(2, resolver.getInsertStatements().size());
        waitFor(() -> records.recordStateFlow().getValue().isRecording);
        assertTrue(records.isRecording());
        // Tapping the shown time asks to end the recording too; its 知道了 ends it and hides the time.
        timerView.performClick();
        idle();
        confirmStop(home);
        assertFalse(records.isRecording());
        idle();
        assertEquals(View.GONE, timerView.getVisibility());
    }

    @Test
    public void withoutTheCameraPreviewTheRecordingFailsAndGivesItsReservationBack() throws Exception {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = startHome();
        idle();
        PhoneSignIn.reportedBySdk();
        openRecordPanel(home).requireView().findViewById(R.id.fragment_record_panel_text_view_3).performClick();
        idle();
        // The camera is not allowed, so no preview runs and the exporter has no texture lifecycle
        // (no GL context): it refuses, the pending entry is removed and the user is told.
        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(1, resolver.getDeleteStatements().size());
        assertEquals(home.getString(R.string.toast_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AxisCenter.getService(IMediaRecordService.class).isRecording());

        // The failed start gave its reservation back: the next 开始录制 is taken, not refused.
        openRecordPanel(home).requireView().findViewById(R.id.fragment_record_panel_text_view_3).performClick();
        idle();
        assertEquals(2, resolver.getInsertStatements().size());
    }

    /**
     * A recording runs, then 开播 → NDI is switched on and a receiver connects: the frame bridge
     * feeds both, the exporter (its texture) and the NDI sender's observer (its pixel-buffer stage).
     * While an output is live the 设备支持 tile is off, so the output goes off before the stop.
     */
    @Test
    public void ndiOutputSwitchedOnWhileRecordingGetsTheFramesToo() throws Exception {
        // The app's foreground state comes from the startup provider, which the system starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.yy.yycampro.androidx-startup");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = startHome();
        idle();
        PhoneSignIn.reportedBySdk();
        openRecordPanel(home).requireView().findViewById(R.id.fragment_record_panel_text_view_3).performClick();
        idle();
        IMediaRecordService records = AxisCenter.getService(IMediaRecordService.class);
        waitFor(() -> records.recordStateFlow().getValue().isRecording);
        assertTrue("the recording did not start", records.isRecording());

        home.findViewById(R.id.info_layout).performClick();
        idle();
        StartModeChooseFragment chooser = (StartModeChooseFragment) home.getSupportFragmentManager().findFragmentByTag("StartModeChooseFragment");
        chooser.getBinding().areaBinding.secondModeView.performClick();
        idle();
        StartModeNdiFragment page = null;
        for (Fragment fragment : chooser.getChildFragmentManager().getFragments()) {
            if (fragment instanceof StartModeNdiFragment) page = (StartModeNdiFragment) fragment;
        }
        assertNotNull("the NDI tab shows no NDI page", page);
        View ndiSwitch = page.getBinding().firstImage;
        ndiSwitch.performClick();
        idle();
        NdiOutputConnection ndi = NdiOutputConnection.Companion.getInstance();
        try {
            InetSocketAddress source = yyNdiSend.find(ndi.getSourceName());
            assertNotNull("no NDI source published", source);
            try (Socket receiver = new Socket(source.getAddress(), source.getPort())) {
                waitFor(() -> ndi.liveState == NDILiveState.Connected);
                assertEquals(NDILiveState.Connected, ndi.liveState);
                long framesBefore = ndi.getVideoObserver().getFrameCount();
                waitFor(() -> ndi.getVideoObserver().getFrameCount() > framesBefore);
                assertTrue("NDI gets no frames while recording", ndi.getVideoObserver().getFrameCount() > framesBefore);
                long audioBefore = ndi.getAudioObserver().getBufferCount();
                waitFor(() -> ndi.getAudioObserver().getBufferCount() > audioBefore);
                assertTrue("NDI gets no audio while recording", ndi.getAudioObserver().getBufferCount() > audioBefore);
                assertTrue(records.isRecording());
            }
        } finally {
            // The NDI connection is one per process: the switch goes off again.
            if (ndiSwitch.isSelected()) ndiSwitch.performClick();
            idle();
        }
        chooser.dismiss();
        idle();
        stopFromTheMorePanel(home);
        assertFalse(records.isRecording());
        assertEquals(home.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The NDI sender's and a recording's audio observers take the engine's mixed audio side by side:
     * each gets it until its own unregister, whichever came last.
     */
    @Test
    public void mixedAudioReachesEachObserverUntilItsOwnUnregister() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        startHome();
        idle();
        IThunderApi thunder = AxisCenter.getService(IThunderApi.class);
        AudioCounter recording = new AudioCounter();
        AudioCounter ndi = new AudioCounter();
        thunder.registerMixedAudioFrameObserver(recording);
        thunder.registerMixedAudioFrameObserver(ndi);
        idle();
        assertTrue("the first observer lost the audio", recording.buffers > 0);
        assertTrue(ndi.buffers > 0);
        thunder.unregisterMixedAudioFrameObserver(ndi);
        int before = recording.buffers;
        idle();
        assertTrue("the other's unregister took the audio away", recording.buffers > before);
        thunder.unregisterMixedAudioFrameObserver(recording);
    }

    private static final class AudioCounter implements IAudioFrameObserver {
        int buffers;

        @Override
        public boolean onRecordAudioFrame(ByteBuffer buffer, int samples, int bytesPerSample, int channels, int sampleRate,
                                          long renderTimeMs, long ntpTimeMs, int syncType) {
            buffers++;
            return true;
        }

        @Override
        public boolean onPlaybackAudioFrame(ByteBuffer buffer, int samples, int bytesPerSample, int channels, int sampleRate,
                                            long renderTimeMs) {
            return true;
        }

        @Override
        public boolean onPlaybackAudioFrameBeforeMixing(String uid, ByteBuffer buffer, int samples, int bytesPerSample,
                                                        int channels, int sampleRate) {
            return true;
        }
    }

    /** The more panel's 设备支持 while a recording runs asks to end it. */
    private static void stopFromTheMorePanel(FragmentActivity home) throws InterruptedException {
        openMorePanelTile(home, R.id.avatar_cl3_home_shot);
        confirmStop(home);
    }

    /** The recording dialog's 知道了, then the export's end. */
    private static void confirmStop(FragmentActivity home) throws InterruptedException {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TwoButtonDialog");
        assertNotNull("no recording dialog", dialog);
        TextView confirm = dialog.requireView().findViewById(R.id.tvConfirm);
        assertEquals(home.getString(R.string.common_known), confirm.getText().toString());
        confirm.performClick();
        IMediaRecordService records = AxisCenter.getService(IMediaRecordService.class);
        waitFor(() -> !records.recordStateFlow().getValue().isRecording && !records.isRecording());
    }

    /** Runs the main looper until [condition] holds: the export's worker reports from its own thread. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * In landscape the panel rebuilds the 设备支持 tile as supported when it starts; the tile keeps
     * its action and opens the record panel.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeDeviceSupportTileOpensTheRecordPanel() throws Exception {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        FragmentActivity home = startHome();
        idle();
        PhoneSignIn.reportedBySdk();
        openRecordPanel(home, R.id.second_image);
    }

    private static RecordPanelFragment openRecordPanel(FragmentActivity home) {
        return openRecordPanel(home, R.id.avatar_cl3_home_shot);
    }

    /** The bottom bar's more button → 设备支持 (shown as supported in landscape only): the record panel. */
    private static RecordPanelFragment openRecordPanel(FragmentActivity home, int moreButton) {
        openMorePanelTile(home, moreButton);
        RecordPanelFragment panel = (RecordPanelFragment) home.getSupportFragmentManager().findFragmentByTag("RecordPanelFragment");
        assertNotNull("设备支持 opened no record panel", panel);
        return panel;
    }

    private static void openMorePanelTile(FragmentActivity home, int moreButton) {
        home.getSupportFragmentManager().findFragmentByTag("BottomPanelAreaFragment").requireView()
                .findViewById(moreButton).performClick();
        idle();
        MorePanelFragment more = (MorePanelFragment) home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", more);
        RecyclerView tiles = ((HomeFragmentMorePanelBinding) more.getBinding()).recyclerView;
        MoreSettingItem tile = ((MoreSettingAdapter) tiles.getAdapter()).getItems().get(6);
        assertEquals(home.getString(R.string.home_more_panel_device_support), tile.getName());
        assertEquals(((HomeActivity) home).isLandscapeNow(), tile.isChecked());
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        tiles.findViewHolderForAdapterPosition(6).itemView.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
