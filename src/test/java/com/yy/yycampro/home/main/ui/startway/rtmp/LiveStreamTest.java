/*
 * Drives the home screen under Robolectric from the start-way chooser's RTMP tab. Each test adds
 * targets through the add tile, the platform picker and the target form, launches, and then acts
 * as the push server itself: a loopback ServerSocket that reads the engine's text lines and writes
 * a byte back, or a loopback HttpServer that answers the multi-push calls. The fields home,
 * activity and live are replaced each time openRtmpTab runs, and every helper reads the page
 * through live, so views and bindings fetched before a reopen belong to the old page. accept,
 * await and idle advance the main looper while background work proceeds, so main-thread callbacks
 * posted by the publishing side actually run.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.home.IStartWayService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.databinding.DialogNewRtmpTargetEditBinding;
import com.yy.yycampro.home.databinding.FragmentNewRtmpLiveBinding;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.startway.RTMPLiveState;
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment;
import com.yy.yycampro.home.main.ui.startway.StartModeRepo;
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData;
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType;
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpCloudGuideDialog;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpCloudLauncher;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpPlatformPickerDialog;
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpTargetEditDialog;
import com.yy.yycampro.login.main.PhoneSignIn;

import com.yy.yycampro.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.RtmpObsGuideFragment;
import unnamed.VideoMeta;

/**
 * Live streaming from the home screen: 开播 opens the start-way chooser, its RTMP tab lists the
 * push targets, "添加平台" → "自定义" opens the target form, and the direct launch publishes the
 * saved address through the streaming engine. The engine stand-in connects to the address it is
 * given, so the push server here is a socket on this machine's loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {

    /**
     * Kept so that a test can pause, stop and destroy this activity to stand for a restart before
     * openRtmpTab builds a new one.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;
    /**
     * The RTMP page of the current activity. bottomBar, savedItem, itemNamed, openForm and
     * enterTarget all go through it, so it must be set by openRtmpTab before any of them is
     * called.
     */
    private NewRtmpLiveFragment live;

    /**
     * Clearing the prefs instance has to come before the activity is built, otherwise the page
     * could list targets that an earlier test saved.
     */
    @Before
    public void startWithNoSavedTargets() {
        // The app's prefs object outlives a test in the JVM; each test starts on its own app's.
        CommonPrefs.Companion.setINSTANCE(null);
        openRtmpTab();
    }

    /**
     * Builds a fresh HomeActivity each time it is called. Tests that change the environment first,
     * such as granting a permission, call it again so that the new activity starts under that
     * change.
     */
    private void openRtmpTab() {
        // Set before setup(), because setup() runs the activity's whole start-up and the flag has
        // to hold from its first callbacks onward.
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        // Idling between the steps lets pending fragment transactions and posted work finish, so
        // the clicks and lookups below find committed fragments and laid-out views.
        idle();
        activity.findViewById(R.id.info_layout).performClick();
        idle();
        StartModeChooseFragment chooser = (StartModeChooseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("StartModeChooseFragment");
        assertNotNull("开播 opened no start-way chooser", chooser);
        // The fourth mode view selects the RTMP tab. Its page is a child of the chooser, which is
        // why find searches the chooser's child fragment manager and not the activity's manager.
        chooser.getBinding().areaBinding.fourthModeView.performClick();
        idle();
        live = find(chooser.getChildFragmentManager(), NewRtmpLiveFragment.class);
        assertNotNull("the RTMP tab shows no RTMP page", live);
    }

    /** The RTMP page's back and close icons show their words at a tappable size. */
    @Test
    public void backAndCloseShowTheirWords() {
        TestViews.assertTappableWithWord(bottomBar().btnBack, "返回");
        TestViews.assertTappableWithWord(bottomBar().btnClose, "关闭");
    }

    @Test
    public void pushesTheEnteredAddressAndStopsIt() throws Exception {
        // Port 0 lets the system pick a free port, the backlog of 1 is enough for the engine's
        // single connection, and binding to loopback keeps the socket on this machine.
        // try-with-resources closes it even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String address = "rtmp://127.0.0.1:" + server.getLocalPort() + "/live";
            enterTarget("My server", address, "room-1");
            RtmpItemData item = savedItem();
            assertEquals(address + "/room-1", item.getLiveKey());

            bottomBar().bottomBar.btnDirectLaunch.performClick();
            // The engine connects from its own thread; accept keeps idling the main looper while
            // it waits, so the launch's main-thread steps can still run.
            Socket publisher = accept(server);
            // Bounds every read on this socket to 10 s, so that a silent engine fails the test
            // instead of hanging it.
            publisher.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(publisher.getInputStream(), StandardCharsets.UTF_8));
            // The first line the engine sends is its publish command. It is compared below with
            // the exact expected text.
            String publish = in.readLine();

            RtmpLiveManager manager = live.getRtmpViewModel().rtmpManager();
            await(() -> live.getSelectionViewModel().isLiving().getValue());
            // The engine got the address and the encode settings the app published with: the
            // camera's video size and frame rate, 4000 kbps video, 44.1 kHz stereo 128 kbps audio.
            VideoMeta.VideoInfo video = manager.getVideoMeta();
            // The published size and rate come from the manager's VideoMeta and are checked to be
            // positive before being built into the expected command. For example, 1280, 720 and 30
            // give "video=1280x720@30".
            assertTrue(video.getWidth() > 0 && video.getHeight() > 0 && video.getFps() > 0);
            assertEquals("publish " + address + "/room-1 video=" + video.getWidth() + "x" + video.getHeight() + "@" + video.getFps()
                    + " bitrate=4000 audio=44100/2/128", publish);
            assertTrue(manager.getPublishInfo().getValue().getPublishInfoMap().containsKey(address + "/room-1"));
            // Until the server answers, the item has no push state yet, even though the page
            // already shows the live panel and the stop button.
            assertEquals(RtmpPushState.None, savedItem().getPushState());
            assertEquals(View.VISIBLE, bottomBar().bottomBar.btnStopLive.getVisibility());
            assertEquals(View.VISIBLE, bottomBar().livePanel.getRoot().getVisibility());

            // The server answers: the engine reports the publish connected and the app shows it.
            OutputStream out = publisher.getOutputStream();
            // Writing this byte is how the test server answers. The awaits that follow show that
            // the repo state and then the item's push state change only after it.
            out.write(3);
            out.flush();
            await(() -> StartModeRepo.Companion.getInstance().getRtmpLiveState().getValue() == RTMPLiveState.Connected);
            await(() -> savedItem().getPushState() == RtmpPushState.PushSuccess);

            // Stopping has to release the publish: the publish id returns to -1 and the item moves
            // to PushClose.
            bottomBar().bottomBar.btnStopLive.performClick();
            await(() -> !live.getSelectionViewModel().isLiving().getValue());
            // The release passes through Disconnect on its way to Init.
            await(() -> StartModeRepo.Companion.getInstance().getRtmpLiveState().getValue() == RTMPLiveState.Init);
            assertEquals(-1, manager.getRtmpPublishId());
            assertEquals(RtmpPushState.PushClose, savedItem().getPushState());
            try {
                // readAllBytes returns only at end of stream. If the engine kept the connection
                // open, the 10 s timeout set above would throw SocketTimeoutException, which is
                // turned into the failure message.
                publisher.getInputStream().readAllBytes(); // the engine's audio, up to the connection's end
            } catch (SocketTimeoutException e) {
                throw new AssertionError("the engine did not close the push connection");
            }
            // After the stop, the launch buttons are shown again in place of the stop button.
            assertEquals(View.VISIBLE, bottomBar().bottomBar.launchButtons.getVisibility());
        }
    }

    /**
     * A camera-mode live sends the camera's encoded frames to the push server: the encoder's size,
     * which the media framework reports, is the published one, so the frames pass the size check.
     * The engine's encoded audio goes with them.
     */
    @Test
    public void sendsTheCameraFramesToThePushServer() throws Exception {
        // The user has let the app use the camera, so the home screen runs its preview.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted after @Before already built an activity, so a new one
        // is built here for the preview to start with the permission in place.
        openRtmpTab();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            enterTarget("My server", "rtmp://127.0.0.1:" + server.getLocalPort() + "/live", "room-1");
            bottomBar().bottomBar.btnDirectLaunch.performClick();
            Socket publisher = accept(server);
            StringBuilder received = new StringBuilder();
            // The reader collects the stream on a separate thread while the test thread keeps
            // polling with await. Both sides lock the builder, so the reads in await see a
            // consistent buffer.
            Thread reader = readInto(publisher, received);
            await(() -> {
                synchronized (received) {
                    // indexOf greater than 0 requires each marker to appear after the start of the
                    // stream, that is, after the publish line that opens it.
                    return received.indexOf("video type=2 codec=0 ") > 0 && received.indexOf("audio key=0 codec=0 ") > 0;
                }
            });
            // Camera mode (start type 0), where only frames of the published size are sent.
            assertEquals(0, AxisCenter.getService(IStartWayService.class).getCurrentStartLiveType().getValue().intValue());
            bottomBar().bottomBar.btnStopLive.performClick();
            await(() -> !live.getSelectionViewModel().isLiving().getValue());
            // The reader ends only when the stream reaches -1 or throws. Still being alive after
            // 10 s means the engine kept the connection open after the stop.
            reader.join(10_000);
            assertFalse("the engine did not close the push connection", reader.isAlive());
        }
    }

    /**
     * An SRT target: the engine publishes to its srt:// address, the server's answer shows the live
     * connected, and the camera's video and audio go there.
     */
    @Test
    public void pushesTheCameraToAnSrtTarget() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openRtmpTab();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // An SRT address carries its stream id in the query. The key is left empty below, so
            // the published address is exactly this string.
            String address = "srt://127.0.0.1:" + server.getLocalPort() + "?streamid=room-1";
            NewRtmpTargetEditDialog form = openForm();
            // The form opens on its RTMP tab; this label switches it to SRT before the fields are
            // filled.
            form.getBinding().labelView2.performClick(); // the form's SRT tab
            fill(form, "My SRT", address, "");
            form.getView().findViewById(R.id.submit).performClick();
            idle();
            bottomBar().bottomBar.btnDirectLaunch.performClick();
            Socket publisher = accept(server);
            StringBuilder received = new StringBuilder();
            Thread reader = readInto(publisher, received);
            publisher.getOutputStream().write(3);
            publisher.getOutputStream().flush();
            await(() -> StartModeRepo.Companion.getInstance().getRtmpLiveState().getValue() == RTMPLiveState.Connected);
            await(() -> {
                synchronized (received) {
                    // indexOf equal to 0 requires the stream to begin with the publish line. The
                    // trailing space checks that nothing, such as a key, was appended after the
                    // address.
                    return received.indexOf("publish " + address + " ") == 0
                            && received.indexOf("video type=2 codec=0 ") > 0 && received.indexOf("audio key=0 codec=0 ") > 0;
                }
            });
            bottomBar().bottomBar.btnStopLive.performClick();
            await(() -> !live.getSelectionViewModel().isLiving().getValue());
            reader.join(10_000);
            assertFalse("the engine did not close the push connection", reader.isAlive());
        }
    }

    /** Reads in the background what the engine sends on the connection, until it ends. */
    private static Thread readInto(Socket publisher, StringBuilder received) {
        // Reads one byte at a time and appends each byte as one char (0 to 255). This keeps the
        // ASCII markers searchable without decoding the binary media data.
        Thread reader = new Thread(() -> {
            try (java.io.InputStream in = publisher.getInputStream()) {
                for (int b = in.read(); b != -1; b = in.read()) {
                    synchronized (received) {
                        received.append((char) b);
                    }
                }
            } catch (java.io.IOException closed) {
                // the test's end closes the socket
            }
        });
        reader.start();
        return reader;
    }

    /** Two targets selected: the engine publishes to the first and adds the second, and both connect. */
    @Test
    public void pushesToTwoTargetsAtOnce() throws Exception {
        // One socket per target; both are closed together when the block exits.
        try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String firstAddress = "rtmp://127.0.0.1:" + first.getLocalPort() + "/live";
            String secondAddress = "rtmp://127.0.0.1:" + second.getLocalPort() + "/live";
            enterTarget("First", firstAddress, "a");
            enterTarget("Second", secondAddress, "b");

            bottomBar().bottomBar.btnDirectLaunch.performClick();
            List<Socket> publishers = new ArrayList<>();
            // The connections are accepted in order, first then second, and each publish line is
            // read before the next accept. This matches the engine adding the second address after
            // the first publish has started.
            for (ServerSocket server : new ServerSocket[] {first, second}) {
                Socket publisher = accept(server);
                publisher.setSoTimeout(10_000);
                String publish = new BufferedReader(new InputStreamReader(publisher.getInputStream(), StandardCharsets.UTF_8)).readLine();
                // Each publish line names its own server's port followed by "/live/" and that
                // target's key.
                assertTrue(publish, publish.startsWith("publish rtmp://127.0.0.1:" + server.getLocalPort() + "/live/"));
                publishers.add(publisher);
            }
            // The servers answer once both publishes arrived (the second address is added after the
            // first publish's start has returned), as a real server answers after the handshake.
            for (Socket publisher : publishers) {
                publisher.getOutputStream().write(3);
                publisher.getOutputStream().flush();
            }
            // Ignores the Add entry and waits until every real target reports PushSuccess.
            await(() -> live.getRtmpViewModel().getItems().getValue().stream()
                    .filter(it -> it.getType() != RtmpItemType.Add)
                    .allMatch(it -> it.getPushState() == RtmpPushState.PushSuccess));
            // One publish-info entry per live key shows that both targets were published, not just
            // the first.
            assertEquals(2, live.getRtmpViewModel().rtmpManager().getPublishInfo().getValue().getPublishInfoMap().size());

            // After the stop, a tap on a selected tile deselects that target and keeps the other.
            bottomBar().bottomBar.btnStopLive.performClick();
            await(() -> !live.getSelectionViewModel().isLiving().getValue());
            idle();
            // The recycler has to be laid out before it has child rows to search.
            RecyclerView targets = layOut(bottomBar().rvTargets);
            View firstTile = null;
            for (int i = 0; i < targets.getChildCount(); i++) {
                View tile = targets.getChildAt(i).findViewById(R.id.item_new_rtmp_target_content_layout);
                // A selected tile's content description is its name, a full-width comma, then 已选择.
                // This exact match picks the selected First tile.
                if (tile != null && "First，已选择".contentEquals(tile.getContentDescription())) {
                    firstTile = tile;
                }
            }
            assertNotNull("no selected First tile", firstTile);
            firstTile.performClick();
            idle();
            // Only Second's id is left in the selection, so the tap removed First alone.
            assertEquals(Set.of(itemNamed("Second").getId()), live.getSelectionViewModel().getSelectedIds().getValue());
            // The push-state updates kept the list's one add entry.
            assertEquals(1, live.getRtmpViewModel().getItems().getValue().stream()
                    .filter(it -> it.getType() == RtmpItemType.Add).count());
        }
    }

    /**
     * The live's start time is stamped when it first connects: a second target connecting later
     * leaves it, so the duration reported at the disconnect covers the whole live.
     */
    @Test
    public void aSecondConnectionKeepsTheLivesStartTime() throws Exception {
        // Two targets again, but here the servers answer one at a time so that the two connect
        // events come separately.
        try (ServerSocket first = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             ServerSocket second = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            enterTarget("First", "rtmp://127.0.0.1:" + first.getLocalPort() + "/live", "a");
            enterTarget("Second", "rtmp://127.0.0.1:" + second.getLocalPort() + "/live", "b");

            bottomBar().bottomBar.btnDirectLaunch.performClick();
            List<Socket> publishers = new ArrayList<>();
            for (ServerSocket server : new ServerSocket[] {first, second}) {
                Socket publisher = accept(server);
                publisher.setSoTimeout(10_000);
                new BufferedReader(new InputStreamReader(publisher.getInputStream(), StandardCharsets.UTF_8)).readLine();
                publishers.add(publisher);
            }
            // Only the first server answers, so only First connects, and the start time is stamped
            // at that moment.
            publishers.get(0).getOutputStream().write(3);
            publishers.get(0).getOutputStream().flush();
            await(() -> itemNamed("First").getPushState() == RtmpPushState.PushSuccess);
            // The start time is stored under rtmp_live_start_time and is read back through
            // CommonPrefs.store().
            String startedAt = CommonPrefs.store().getString("rtmp_live_start_time", null);
            assertNotNull(startedAt);

            // Lets time pass before the second connection, so that the unchanged stored value
            // below shows the start time was not stamped again.
            Thread.sleep(50);
            publishers.get(1).getOutputStream().write(3);
            publishers.get(1).getOutputStream().flush();
            await(() -> itemNamed("Second").getPushState() == RtmpPushState.PushSuccess);
            assertEquals(startedAt, CommonPrefs.store().getString("rtmp_live_start_time", null));

            bottomBar().bottomBar.btnStopLive.performClick();
            await(() -> !live.getSelectionViewModel().isLiving().getValue());
        }
    }

    /**
     * Looks an item up by stream name; orElseThrow fails the test when no item carries that name.
     */
    private RtmpItemData itemNamed(String name) {
        return live.getRtmpViewModel().getItems().getValue().stream()
                .filter(it -> name.equals(it.getStreamName())).findFirst().orElseThrow();
    }

    /**
     * 云端开播 with two targets: the multi-push server (multipush.server.url, here a loopback HTTP
     * server) gets both targets and answers with the session's upstream, which the engine publishes.
     */
    @Test
    public void cloudLaunchSendsTheTargetsToTheMultiPushServer() throws Exception {
        // The upstream port is put into the session answer, so the engine's connection here proves
        // that it published what the server returned.
        try (ServerSocket upstream = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StringBuilder request = new StringBuilder();
            // Port 0 with loopback picks a free local port. A backlog of 0 leaves the queue size
            // to the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Records the path and the body of each session request, so the targets sent can be
            // checked after the launch.
            server.createContext("/widgets/streaming/sessions", exchange -> {
                synchronized (request) {
                    request.append(exchange.getRequestURI().getPath()).append(' ')
                            .append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                }
                // The answer's streamUrl and streamKey point at the upstream socket, so the
                // expected publish is ".../live/up".
                byte[] answer = ("{\"code\":0,\"message\":\"\",\"data\":{\"sessionId\":7,\"status\":\"RUNNING\","
                        + "\"streamName\":\"cloud\",\"streamUrl\":\"rtmp://127.0.0.1:" + upstream.getLocalPort() + "/live\",\"streamKey\":\"up\"}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The length passed here has to match the bytes written, or the client would read
                // a truncated or hanging body.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            // Answers the membership check with true, which lets the cloud launch go ahead.
            server.createContext("/widgets/streaming/member", exchange -> answer(exchange, "{\"code\":0,\"message\":\"\",\"data\":{\"streamingMember\":true}}"));
            server.start();
            // Set before openRtmpTab below, so the rebuilt page reaches this loopback server.
            System.setProperty("multipush.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
            try {
                // The RTMP page asks the server whether this user is a streaming member when it opens.
                openRtmpTab();
                PhoneSignIn.reportedBySdk();
                // Nothing listens on ports 1001 or 1002. These addresses only need to appear in
                // the session request body; the engine publishes to the upstream instead.
                enterTarget("First", "rtmp://127.0.0.1:1001/live", "a");
                enterTarget("Second", "rtmp://127.0.0.1:1002/live", "b");

                bottomBar().bottomBar.btnCloudLaunch.performClick();
                idle();
                NewRtmpCloudGuideDialog guide = find(live.getChildFragmentManager(), NewRtmpCloudGuideDialog.class);
                assertNotNull("the first cloud launch showed no guide", guide);
                // Tapping the guide image continues the first cloud launch; the engine's
                // connection to the upstream follows.
                guide.requireView().findViewById(R.id.iv_guide_full).performClick();
                Socket publisher = accept(upstream);
                String publish = new BufferedReader(new InputStreamReader(publisher.getInputStream(), StandardCharsets.UTF_8)).readLine();
                assertTrue(publish, publish.startsWith("publish rtmp://127.0.0.1:" + upstream.getLocalPort() + "/live/up "));
                String sent;
                synchronized (request) {
                    // JSON bodies may escape "/" as "\/"; undoing that lets the addresses be
                    // matched as plain text.
                    sent = request.toString().replace("\\/", "/");
                }
                assertTrue(sent, sent.startsWith("/widgets/streaming/sessions "));
                assertTrue(sent, sent.contains("rtmp://127.0.0.1:1001/live") && sent.contains("rtmp://127.0.0.1:1002/live"));

                // The live is stopped as a person does: the live manager (it outlives the test) lets the upstream go.
                bottomBar().bottomBar.btnStopLive.performClick();
                // The launcher's current session is cleared once the stop has released the
                // upstream.
                await(() -> NewRtmpCloudLauncher.store.getCurrent() == null);
                assertEquals(-1, live.getRtmpViewModel().rtmpManager().getRtmpPublishId());
            } finally {
                // Clearing the property and stopping the server in finally keeps later tests from
                // reaching a stopped server.
                System.clearProperty("multipush.server.url");
                server.stop(0);
            }
        }
    }

    /** A user whom the multi-push server counts as no streaming member is refused the cloud launch. */
    @Test
    public void cloudLaunchIsRefusedToANonMember() throws Exception {
        List<String> paths = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // this one context records every path under it, including both the member and the sessions
        // calls.
        server.createContext("/widgets/streaming", exchange -> {
            synchronized (paths) {
                paths.add(exchange.getRequestURI().getPath());
            }
            answer(exchange, "{\"code\":0,\"message\":\"\",\"data\":{\"streamingMember\":false}}");
        });
        server.start();
        System.setProperty("multipush.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            openRtmpTab();
            enterTarget("First", "rtmp://127.0.0.1:1001/live", "a");
            enterTarget("Second", "rtmp://127.0.0.1:1002/live", "b");
            bottomBar().bottomBar.btnCloudLaunch.performClick();
            idle();
            // The refusal is shown as a toast with the denied text.
            assertEquals(activity.getString(R.string.new_rtmp_launch_cloud_denied), ShadowToast.getTextOfLatestToast());
            synchronized (paths) {
                // Only the membership call was made; no session was requested for a user who was
                // refused.
                assertEquals(List.of("/widgets/streaming/member"), paths);
            }
        } finally {
            System.clearProperty("multipush.server.url");
            server.stop(0);
        }
    }

    /**
     * Sends a JSON body with status 200 and an exact content length, then closes the exchange.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] answer = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** The add tile's picker lists the OBS device; picking it opens the OBS guide, whose confirm starts the scan. */
    @Test
    public void pickerOffersTheObsScan() {
        // The add tile lives inside the targets list, so it is found there by id.
        bottomBar().rvTargets.findViewById(R.id.add_button).performClick();
        idle();
        NewRtmpPlatformPickerDialog picker = find(live.getChildFragmentManager(), NewRtmpPlatformPickerDialog.class);
        assertNotNull("添加平台 opened no platform picker", picker);
        // Without this layout, findViewHolderForAdapterPosition could return null for rows that
        // were never laid out.
        RecyclerView platforms = layOut(picker.getBinding().platformRecyclerView);
        View obs = null;
        // Scans every picker row by its title and keeps the row whose title matches.
        for (int i = 0; i < platforms.getAdapter().getItemCount(); i++) {
            View row = platforms.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.rtmp_item_name_view);
            if ("OBS".contentEquals(title.getText())) {
                obs = row;
            }
        }
        assertNotNull("the picker lists no OBS entry", obs);
        obs.performClick();
        idle();
        RtmpObsGuideFragment guide = find(live.getChildFragmentManager(), RtmpObsGuideFragment.class);
        assertNotNull("the OBS entry opened no guide", guide);
        // The guide's title acts as its confirm action here; the scan state and the hidden bottom
        // bar below follow from this click.
        guide.getBinding().titleText.performClick();
        idle();
        assertTrue(StartModeRepo.Companion.getInstance().isInQRScan().getValue());
        assertEquals(View.GONE, bottomBar().bottomBar.getRoot().getVisibility());
    }

    /** The picker's title closes it without a choice: no form opens and no target is added. */
    @Test
    public void thePickersTitleClosesIt() {
        // The tile count is taken before the picker opens, so that the test can show that closing
        // the picker added no tile.
        int tiles = bottomBar().rvTargets.getAdapter().getItemCount();
        bottomBar().rvTargets.findViewById(R.id.add_button).performClick();
        idle();
        NewRtmpPlatformPickerDialog picker = find(live.getChildFragmentManager(), NewRtmpPlatformPickerDialog.class);
        assertNotNull("添加平台 opened no platform picker", picker);
        picker.getBinding().titleText.performClick();
        idle();
        assertNull("the picker is still open", find(live.getChildFragmentManager(), NewRtmpPlatformPickerDialog.class));
        assertNull(find(live.getChildFragmentManager(), NewRtmpTargetEditDialog.class));
        assertEquals(tiles, bottomBar().rvTargets.getAdapter().getItemCount());
    }

    /**
     * A preset platform picked in the picker fills the form with its address; saved with a key, the
     * target keeps the platform's id and icon, also after a restart.
     */
    @Test
    public void aPresetPlatformKeepsItsIdAndIconAfterARestart() {
        bottomBar().rvTargets.findViewById(R.id.add_button).performClick();
        idle();
        NewRtmpPlatformPickerDialog picker = find(live.getChildFragmentManager(), NewRtmpPlatformPickerDialog.class);
        RecyclerView platforms = layOut(picker.getBinding().platformRecyclerView);
        for (int i = 0; i < platforms.getAdapter().getItemCount(); i++) {
            View row = platforms.findViewHolderForAdapterPosition(i).itemView;
            // Clicks the row whose title matches the preset's name.
            if ("哔哩哔哩".contentEquals(((TextView) row.findViewById(R.id.rtmp_item_name_view)).getText())) row.performClick();
        }
        idle();
        NewRtmpTargetEditDialog form = find(live.getChildFragmentManager(), NewRtmpTargetEditDialog.class);
        assertNotNull("the preset opened no target form", form);
        // Choosing a preset fills the address field with that platform's push address, so only a
        // key has to be typed.
        assertEquals("rtmp://live-push.bilivideo.com/live", form.getBinding().thirdEditText.getText().toString());
        form.getBinding().streamKeyEditText.setText("key-1");
        form.getView().findViewById(R.id.submit).performClick();
        idle();
        // The saved item carries the preset's id and icon resource, not just its address.
        assertEquals("bilibili", savedItem().getPresetPlatformId());
        assertEquals(R.drawable.ic_bilibili, savedItem().getIcon());

        // Tears the activity down fully; openRtmpTab then reads the target back from storage.
        home.pause().stop().destroy();
        openRtmpTab();
        assertEquals("bilibili", savedItem().getPresetPlatformId());
        assertEquals(R.drawable.ic_bilibili, savedItem().getIcon());
        // The restored live key is the preset address followed by "/key-1".
        assertEquals("rtmp://live-push.bilivideo.com/live/key-1", savedItem().getLiveKey());
    }

    @Test
    public void refusesAnAddressThatIsNotRtmp() {
        NewRtmpTargetEditDialog form = openForm();
        fill(form, "My server", "http://127.0.0.1/live", "room-1");
        form.getView().findViewById(R.id.submit).performClick();
        idle();
        DialogNewRtmpTargetEditBinding binding = form.getBinding();
        // The form reports the error in its label, stays open, and the list keeps only its Add
        // entry.
        assertEquals(View.VISIBLE, binding.labelView4.getVisibility());
        assertEquals(activity.getString(R.string.rtmp_post_name_error), binding.labelView4.getText().toString());
        assertTrue(form.isAdded());
        assertTrue(live.getRtmpViewModel().getItems().getValue().stream().allMatch(it -> it.getType() == RtmpItemType.Add));
    }

    @Test
    public void showsTheFailureWhenTheServerCannotBeReached() throws Exception {
        // Binding and then closing a socket yields a port with nothing listening, so the engine's
        // connection attempt is refused.
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        enterTarget("My server", "rtmp://127.0.0.1:" + port + "/live", "room-1");
        bottomBar().bottomBar.btnDirectLaunch.performClick();
        // The expected toast is the target's name, a space, then the start-failed text.
        String failed = "My server " + activity.getString(R.string.live_title_start_live_failed);
        // The toast follows the item's PushError state from the publishing coroutine.
        await(() -> savedItem().getPushState() == RtmpPushState.PushError && failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, no publish id is kept and the live state never reached Connected.
        assertEquals(-1, live.getRtmpViewModel().rtmpManager().getRtmpPublishId());
        assertFalse(StartModeRepo.Companion.getInstance().getRtmpLiveState().getValue() == RTMPLiveState.Connected);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    /**
     * A saved target is listed again after a restart: a new home screen, its RTMP page, its view model;
     * its tile's settings icon opens its form.
     */
    @Test
    public void listsTheSavedTargetAfterARestart() {
        // An address without a port; it is only saved and listed, never published to.
        String address = "rtmp://" + InetAddress.getLoopbackAddress().getHostAddress() + "/live";
        enterTarget("My server", address, "room-1");
        home.pause().stop().destroy();

        openRtmpTab();
        // This item comes from the new page's view model, so its fields must have been read back
        // from storage.
        RtmpItemData item = savedItem();
        assertEquals("My server", item.getStreamName());
        assertEquals(address, item.getStreamUrl());
        assertEquals("room-1", item.getStreamKey());
        assertTrue("the saved target has no tile", live.getTiles().stream()
                .anyMatch(tile -> tile.getItem().getStreamUrl().equals(address)));

        // The tile's settings icon opens the target's form again.
        RecyclerView targets = layOut(bottomBar().rvTargets);
        View edit = null;
        for (int i = 0; i < targets.getChildCount(); i++) {
            View tile = targets.getChildAt(i).findViewById(R.id.item_new_rtmp_target_content_layout);
            // Tiles are matched by the name that opens their content description, followed by a
            // full-width comma.
            if (tile != null && tile.getContentDescription().toString().startsWith("My server，")) {
                // first_image is the tile's settings icon; clicking it opens the target's form.
                edit = targets.getChildAt(i).findViewById(R.id.first_image);
            }
        }
        assertNotNull("no My server tile", edit);
        edit.performClick();
        idle();
        NewRtmpTargetEditDialog form = find(live.getChildFragmentManager(), NewRtmpTargetEditDialog.class);
        assertNotNull("the settings icon opened no target form", form);
        // The form edits the same saved item, shown by the matching id.
        assertEquals(item.getId(), form.getItem().getId());
    }

    /**
     * Adds and saves one target through the custom form. Saving must close the form and leave the
     * new target's tile selected, which is why launches right after it publish to every entered
     * target.
     */
    private void enterTarget(String name, String address, String key) {
        NewRtmpTargetEditDialog form = openForm();
        fill(form, name, address, key);
        form.getView().findViewById(R.id.submit).performClick();
        idle();
        assertFalse("the form did not close after saving", form.isAdded());
        assertTrue(live.getTiles().stream().anyMatch(tile -> tile.getSelected() && tile.getItem().getStreamUrl().equals(address)));
    }

    /**
     * Opens the picker from the add tile and clicks its last row. The assertion checks that the
     * last row is the custom entry before it is used.
     */
    private NewRtmpTargetEditDialog openForm() {
        RecyclerView targets = bottomBar().rvTargets;
        View add = targets.findViewById(R.id.add_button);
        assertNotNull("no 添加平台 tile", add);
        add.performClick();
        idle();
        NewRtmpPlatformPickerDialog picker = find(live.getChildFragmentManager(), NewRtmpPlatformPickerDialog.class);
        assertNotNull("添加平台 opened no platform picker", picker);
        RecyclerView platforms = layOut(picker.getBinding().platformRecyclerView);
        // The custom entry is the last position; for example, with 8 rows it sits at position 7.
        int custom = platforms.getAdapter().getItemCount() - 1;
        TextView title = platforms.findViewHolderForAdapterPosition(custom).itemView.findViewById(R.id.rtmp_item_name_view);
        assertEquals(activity.getString(R.string.rtmp_custom), title.getText().toString());
        platforms.findViewHolderForAdapterPosition(custom).itemView.performClick();
        idle();
        NewRtmpTargetEditDialog form = find(live.getChildFragmentManager(), NewRtmpTargetEditDialog.class);
        assertNotNull("自定义 opened no target form", form);
        return form;
    }

    /** Lays the list out on a tall screen, so that each of its rows is shown. */
    private static RecyclerView layOut(RecyclerView list) {
        // A fixed 1080 by 4000 size, given as EXACTLY, is tall enough for every row to be created
        // and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Fills the name, address and key fields without submitting; callers click submit themselves.
     */
    private static void fill(NewRtmpTargetEditDialog form, String name, String address, String key) {
        DialogNewRtmpTargetEditBinding binding = form.getBinding();
        binding.secondEditText.setText(name);
        binding.thirdEditText.setText(address);
        binding.streamKeyEditText.setText(key);
    }

    /**
     * Returns the first real target in list order and throws when only the Add entry is left.
     */
    private RtmpItemData savedItem() {
        return live.getRtmpViewModel().getItems().getValue().stream()
                .filter(it -> it.getType() != RtmpItemType.Add).findFirst().orElseThrow();
    }

    private FragmentNewRtmpLiveBinding bottomBar() {
        return live.getBinding();
    }

    /**
     * Each accept waits up to 50 ms, and each timeout idles the main looper. After 200 tries,
     * about 10 s of real waiting, the test fails.
     */
    private Socket accept(ServerSocket server) throws Exception {
        server.setSoTimeout(50);
        for (int i = 0; i < 200; i++) {
            try {
                return server.accept();
            } catch (SocketTimeoutException e) {
                idle();
            }
        }
        throw new AssertionError("the engine never connected to the push address");
    }

    /**
     * Up to 500 rounds, each advancing the looper's clock by 20 ms and sleeping 10 ms of real
     * time, about 5 s of real waiting in all. The final check re-evaluates the condition, so a
     * late success still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by 300 ms and runs whatever falls due, such as delayed
     * posts and animations, without real waiting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Returns the first attached fragment of the given type, or null when there is none; type.cast
     * makes the cast checked.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
