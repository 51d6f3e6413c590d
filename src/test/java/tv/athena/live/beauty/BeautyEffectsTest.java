package tv.athena.live.beauty;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.athena.live.beauty.BeautyPanelTest.idle;
import static tv.athena.live.beauty.BeautyPanelTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.nano.MessageNano;
import com.hydra.Hydra;
import com.sun.net.httpserver.HttpServer;
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo;
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo;
import com.yy.yycampro.R;
import com.yy.yycampro.home.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository;
import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.beauty.ui.matting.model.MattingResType;
import tv.athena.live.beauty.ui.matting.model.MineItemState;
import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment;
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment;
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment;
import unnamed.BgResFile;
import unnamed.MattingEffect;
import unnamed.MineMattingItem;

/**
 * The beauty panel's jobs beyond its beauty page, each from the launcher and the home screen's
 * beauty button: green-screen matting with the user's own background. The add button of the own
 * tab opens the app's document picker; the picked file passes the matting file check, joins the
 * user's kept list, and a tap applies it as the matting background. The user is signed in; the
 * matting tabs and the effect packs that compose a background come from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
// The same sandbox as the other app tests: YYCamProApp loads a native library, which the JVM lets
// only one sandbox class loader hold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyEffectsTest {
    private Application app;
    private ActivityController<HomeActivity> homeController;

    private HttpServer packageServer;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The picture store's review: the serial of each submitted picture's address, and each serial's verdict. */
    private final Map<String, String> submitted = new ConcurrentHashMap<>();
    private final Map<String, Integer> verdicts = new ConcurrentHashMap<>();
    private ServerSocket linkServer;
    private final CompletableFuture<Socket> link = new CompletableFuture<>();
    /** The paths of the list requests that the config server has answered. */
    private final List<String> listsServed = new CopyOnWriteArrayList<>();
    /** A further tab that the config server lists after the packs, or "". */
    private volatile String officialTab = "";

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        packageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        packageServer.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = BeautyPanelTest.filterPackage();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        packageServer.createContext("/upload", exchange -> {
            // The picture store keeps the part "file" and answers its address.
            String part = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(part);
            requests.add("/upload " + (name.find() ? name.group(1) : "?"));
            if (name.group(1).startsWith("refused")) {
                reply(exchange, 403, "");
                return;
            }
            reply(exchange, 200, serverUrl() + "/pictures/" + name.group(1));
        });
        packageServer.createContext("/pictureAudit/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path);
            if (path.endsWith("/sendPictureAudit")) {
                Matcher picUrl = Pattern.compile("\"picUrl\":\"([^\"]+)\"").matcher(body);
                String picture = picUrl.find() ? picUrl.group(1).replace("\\/", "/") : "";
                String serial = "serial-" + picture.substring(picture.lastIndexOf('/') + 1);
                submitted.put(picture, serial);
                reply(exchange, 200, "{\"code\":0,\"data\":{\"serail\":\"" + serial + "\"}}");
            } else if (path.endsWith("/bathAuditQuery")) {
                // The verdicts given so far on the serials asked for.
                reply(exchange, 200, "{\"code\":0,\"data\":{\"auditResults\":[" + verdicts.entrySet().stream()
                        .filter(verdict -> body.contains("\"" + verdict.getKey() + "\""))
                        .map(verdict -> "{\"serial\":\"" + verdict.getKey() + "\",\"status\":" + verdict.getValue() + "}")
                        .collect(Collectors.joining(",")) + "]}}");
            } else {
                reply(exchange, 200, "{\"code\":0,\"data\":{\"auditOpen\":true}}");
            }
        });
        // The config server lists the matting tabs alone (the panel asks for pcyyBackground by itself).
        com.sun.net.httpserver.HttpHandler list = exchange -> {
            reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + mattingList() + "}");
            listsServed.add(exchange.getRequestURI().getPath());
        };
        packageServer.createContext("/multiType", list);
        packageServer.createContext("/pcyyBackground/", list);
        packageServer.start();
        System.setProperty("beauty.ovo.url", serverUrl());
        linkServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                link.complete(linkServer.accept());
                serveLink(link.join());
            } catch (Exception e) {
                link.completeExceptionally(e);
            }
        }).start();
    }

    /**
     * The service link's server: it answers the effect-list queries that come over the link
     * (service 2032, method 1 for one type, 5 for several) with the matting tabs, and no other
     * request.
     */
    private void serveLink(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int svcType = in.readInt();
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            String[] appData = new String[1];
            byte[][] request = new byte[1][];
            int[] method = {-1};
            Mob.decodeResponse(frame, false, svcType, new Mob.ResponseCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onResponse(String data, byte[] body, int service, int id) {
                    if (service == 2032) {
                        appData[0] = data;
                        request[0] = body;
                        method[0] = id;
                    }
                }
            });
            MessageNano answer;
            if (method[0] == 1) {
                Lpfm2Ovo.SelectCommonResp list = new Lpfm2Ovo.SelectCommonResp();
                list.baseResp = new Lpfm2Ovo.BaseResp();
                list.data = mattingList();
                answer = list;
                listsServed.add("link " + MessageNano.mergeFrom(new Lpfm2Ovo.SelectCommonReq(), request[0]).typeName);
            } else if (method[0] == 5) {
                Lpfm2Ovo.MultiTypeResp lists = new Lpfm2Ovo.MultiTypeResp();
                lists.baseResp = new Lpfm2Ovo.BaseResp();
                lists.data = mattingList();
                answer = lists;
                listsServed.add("link multiType");
            } else {
                continue;
            }
            send(svcType, Mob.encodeRequest(2032, method[0], 0, appData[0], false, svcType, MessageNano.toByteArray(answer)));
        }
    }

    private void send(int svcType, byte[] frame) throws Exception {
        DataOutputStream out = new DataOutputStream(link.get(30, TimeUnit.SECONDS).getOutputStream());
        synchronized (link) {
            out.writeInt(svcType);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }

    private String serverUrl() {
        InetSocketAddress address = packageServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The settings that point the picture store, its review and the service link at this test's servers. */
    private void pointAtThisMachine() {
        System.setProperty("beauty.image.upload.url", serverUrl() + "/upload");
        System.setProperty("beauty.audit.url", serverUrl());
        System.setProperty("hydra.server", "127.0.0.1:" + linkServer.getLocalPort());
    }

    /**
     * The review's verdict on picture as the live info service sends it over the service link: a
     * picture-audit unicast (service type 0, uri 2022/17) with the picture's serial and status.
     */
    private void sendVerdict(File picture, int status) throws Exception {
        String serial = submitted.get(serverUrl() + "/pictures/" + picture.getName());
        assertNotNull("the picture was not submitted for review: " + submitted, serial);
        verdicts.put(serial, status);
        Lpfm2ClientLiveinfo.PictureAuditUnicast verdict = new Lpfm2ClientLiveinfo.PictureAuditUnicast();
        verdict.serail = serial;
        verdict.status = status;
        byte[] message = MessageNano.toByteArray(verdict);
        ByteBuffer frame = ByteBuffer.allocate(10 + message.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putShort((short) 2022).putShort((short) 17).putInt(0).putShort((short) message.length).put(message);
        send(0, frame.array());
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(200);
        }
        packageServer.stop(0);
        System.clearProperty("beauty.ovo.url");
        System.clearProperty("beauty.image.upload.url");
        System.clearProperty("beauty.audit.url");
        System.clearProperty("hydra.server");
        try {
            linkServer.close();
            if (link.isDone() && !link.isCompletedExceptionally()) {
                link.join().close();
            }
        } catch (IOException ignored) {
            // the test is over
        }
        // The link is down again before the next test starts.
        waitFor(() -> Hydra.getState() != Hydra.State.LoggedIn);
    }

    /**
     * The matting tabs as the config server lists them: the followed and own backgrounds (under the
     * names that the panel gives these two tabs), and the effect packs that compose a video
     * background and cut out the person.
     */
    private String mattingList() {
        String server = serverUrl();
        return "["
                + "{\"id\":0,\"bid\":\"matting_follow\",\"name\":\"热门\",\"typeName\":\"pcyyBackground\",\"emoticons\":[]},"
                + "{\"id\":1,\"bid\":\"matting_my_local\",\"name\":\"推荐\",\"typeName\":\"pcyyBackground\",\"emoticons\":[]},"
                + "{\"id\":2,\"bid\":\"special_effects_pack\",\"name\":\"packs\",\"typeName\":\"pcyyBackground\",\"emoticons\":["
                + pack(3001, server + "/image-bg.zip", 1) + "," + pack(3002, server + "/video-bg.zip", 2) + ","
                + pack(3003, server + "/segment.zip", 3) + "]}" + officialTab + "]";
    }

    private static String pack(int id, String url, int packType) {
        return "{\"id\":" + id + ",\"orderNo\":1,\"name\":\"pack" + id + "\",\"url\":\"" + url + "\",\"md5\":\"m" + id
                + "\",\"operationType\":0,\"useType\":0,\"expandJson\":\"{\\\"specialEffectsPackType\\\":\\\"" + packType + "\\\"}\"}";
    }

    /**
     * Signed in, with the service link up, the start's lists come over the link and make the
     * listed effect data (skin, face, body, filter) ready; the matting panel's own query of its
     * tabs goes over the link and its server's tabs show within seconds (over HTTP they come only
     * after the link's 15 s).
     */
    @Test
    public void mattingTabsComeOverTheServiceLinkWithinSeconds() {
        pointAtThisMachine();
        HomeActivity home = startHomeSignedIn();
        BooleanSupplier ready = () -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("[checkInitDataReadyState] allDataReady:Readied"));
        waitFor(ready);
        assertTrue("the start's lists did not come over the link: " + listsServed, listsServed.contains("link multiType"));
        assertTrue("the start's lists did not make the effect data ready", ready.getAsBoolean());
        long opened = System.currentTimeMillis();
        MattingEffectViewPageDialogFragment panel = openMatting(home);
        View tabs = panel.getView().findViewById(R.id.tab_type);
        waitFor(() -> findText(tabs, "推荐") != null && findText(tabs, "热门") != null);

        assertNotNull("the panel shows no own backgrounds tab", findText(tabs, "推荐"));
        assertNotNull("the panel shows no followed backgrounds tab", findText(tabs, "热门"));
        long took = System.currentTimeMillis() - opened;
        assertTrue("the tabs took " + took + " ms", took < 10_000);
        assertTrue("the panel's query did not go over the link: " + listsServed, listsServed.contains("link pcyyBackground"));
        assertFalse("the tabs were asked over HTTP", listsServed.contains("/pcyyBackground/common"));
    }

    /**
     * The server's official backgrounds tab: a background tapped there is downloaded, unpacked and
     * applied over the person cut-out with the server's picture background pack.
     */
    @Test
    public void officialBackgroundTappedInItsTabIsDownloadedAndApplied() throws Exception {
        packageServer.createContext("/official-4001.zip", exchange -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("background.png"));
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 90, zip);
            }
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        officialTab = ",{\"id\":5,\"bid\":\"official_bg\",\"name\":\"官方\",\"typeName\":\"pcyyBackground\",\"emoticons\":["
                + "{\"id\":4001,\"orderNo\":1,\"name\":\"sea\",\"url\":\"" + serverUrl() + "/official-4001.zip\","
                + "\"md5\":\"m4001\",\"operationType\":0,\"useType\":0}]}";
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        mineList(panel);
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();
        View tab = findText(panel.getView().findViewById(R.id.tab_type), "官方");
        assertNotNull("the server's official tab is not shown", tab);
        long now = android.os.SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        Fragment page = panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MattingEffectListFragment && f.isResumed()).findFirst().orElse(null);
        assertNotNull("the tap did not open the official tab", page);
        RecyclerView list = page.getView().findViewById(R.id.rv_sticker_list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitFor(() -> applied(repository) != null);

        assertNotNull("the official background was not applied", applied(repository));
        assertEquals(4001, repository.getCurMattingBgRes().getValue().getEffectId());
        assertEquals("background.png", new File(applied(repository)).getName());
        assertEquals(3001, repository.getCurMattingBgEffect().getValue().getEffectId());
        assertEquals(3003, repository.getCurMattingSegmentEffect().getValue().getEffectId());
    }

    @Test
    public void ownVideoPickedInTheMattingPanelIsKeptAndApplied() throws Exception {
        File video = new File(app.getCacheDir(), "own-background.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingMineListFragment mine = mineList(panel);
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();
        assertNotNull(repository);

        pick(mine, Uri.fromFile(video));
        waitFor(() -> !repository.getMineDataRepo().currentItems().isEmpty());

        List<MineMattingItem> own = repository.getMineDataRepo().currentItems();
        assertEquals(1, own.size());
        assertEquals(video.getPath(), own.get(0).getServerEffect().getUrl());
        assertEquals(MattingResType.VIDEO_RES, own.get(0).getResType());
        String kept = app.getSharedPreferences("entShowLive_beauty_matting", Context.MODE_PRIVATE)
                .getString("matting_mine_10001", "");
        assertTrue("the own background is not kept for the next start: " + kept, kept.contains(video.getPath()));

        RecyclerView list = mine.getView().findViewById(R.id.listFaceStyles);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitFor(() -> repository.getCurMattingBgRes().getValue() != null);

        MattingEffect applied = repository.getCurMattingBgRes().getValue();
        assertNotNull("the own background was not applied", applied);
        assertEquals(own.get(0).getServerEffect().getId(), applied.getEffectId());
        assertEquals(List.of(new BgResFile(video.getPath())), applied.getBgResFiles());
        // The video is composed with the server's video background pack over the person cut-out.
        assertEquals(3002, repository.getCurMattingBgEffect().getValue().getEffectId());
        assertEquals(3003, repository.getCurMattingSegmentEffect().getValue().getEffectId());
        assertEquals(List.of("/video-bg.zip", "/segment.zip"), requests);
    }

    @Test
    public void twoOwnPicturesAreUploadedReviewedKeptAndApplied() throws Exception {
        pointAtThisMachine();
        File sea = picture("bars-sea.png");
        File room = picture("bars-room.jpg");
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingMineListFragment mine = mineList(panel);
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();

        for (File picture : List.of(sea, room)) {
            pick(mine, Uri.fromFile(picture));
            waitFor(() -> state(repository, picture) == MineItemState.AUDITING);
            assertEquals("the picture was not uploaded and submitted", MineItemState.AUDITING, state(repository, picture));
            sendVerdict(picture, 3);
            waitFor(() -> state(repository, picture) == MineItemState.AUDITED);
            assertEquals("the review's pass did not reach the picture", MineItemState.AUDITED, state(repository, picture));
        }
        assertTrue(requests.containsAll(List.of("/upload bars-sea.png", "/upload bars-room.jpg")));
        String kept = app.getSharedPreferences("entShowLive_beauty_matting", Context.MODE_PRIVATE)
                .getString("matting_mine_10001", "");
        for (File picture : List.of(sea, room)) {
            assertTrue("the picture is not kept with its serial for the next start: " + kept,
                    kept.contains(picture.getPath()) && kept.contains("serial-" + picture.getName()));
        }


        // After a restart the new home screen's matting list has them back, with the review's
        // verdicts asked again from the review.
        homeController.pause().stop().destroy();
        panel = openMatting(startHomeSignedIn());
        mine = mineList(panel);
        MattingEffectRepository restarted = panel.getMattingComponent().getMattingRepositoryFlow().getValue();
        assertNotSame(repository, restarted);
        RecyclerView list = mine.getView().findViewById(R.id.listFaceStyles);
        waitFor(() -> list.getChildCount() == 2);
        for (File picture : List.of(sea, room)) {
            assertEquals("the kept picture is not back after a restart", MineItemState.AUDITED, state(restarted, picture));
        }
        assertTrue("the restarted app did not ask the review again", requests.contains("/pictureAudit/bathAuditQuery"));
        List<String> applied = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String before = applied(restarted);
            list.getChildAt(i).performClick();
            waitFor(() -> applied(restarted) != null && !applied(restarted).equals(before));
            applied.add(applied(restarted));
        }
        assertEquals(java.util.Set.of(sea.getPath(), room.getPath()), new java.util.HashSet<>(applied));
        assertEquals(3001, restarted.getCurMattingBgEffect().getValue().getEffectId());
    }

    @Test
    public void twoOwnPicturesPickedAtOnceAreBothUploaded() throws Exception {
        pointAtThisMachine();
        File sea = picture("bars-sea.png");
        File room = picture("bars-room.jpg");
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();

        pick(mineList(panel), Uri.fromFile(sea), Uri.fromFile(room));
        waitFor(() -> state(repository, sea) == MineItemState.AUDITING && state(repository, room) == MineItemState.AUDITING);

        assertEquals("the first picture of the pick was lost", MineItemState.AUDITING, state(repository, sea));
        assertEquals(MineItemState.AUDITING, state(repository, room));
    }

    @Test
    public void ownPictureThatTheReviewRefusesIsDropped() throws Exception {
        pointAtThisMachine();
        File picture = picture("bars-sea.png");
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();
        pick(mineList(panel), Uri.fromFile(picture));
        waitFor(() -> state(repository, picture) == MineItemState.AUDITING);

        sendVerdict(picture, 2);
        waitFor(() -> repository.getMineDataRepo().currentItems().isEmpty());

        assertTrue("the refused picture is still listed", repository.getMineDataRepo().currentItems().isEmpty());
        assertTrue("no log tells of the refused picture", ShadowLog.getLogs().stream()
                .anyMatch(log -> log.tag.endsWith("MattingMineDataRepository")
                        && log.msg.startsWith("handlePictureAuditUnicast: remove item")));
        assertFalse(app.getSharedPreferences("entShowLive_beauty_matting", Context.MODE_PRIVATE)
                .getString("matting_mine_10001", "").contains(picture.getPath()));
    }

    @Test
    public void ownPictureThatThePictureStoreRefusesIsDropped() throws Exception {
        pointAtThisMachine();
        File picture = picture("refused-sea.png");
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingEffectRepository repository = panel.getMattingComponent().getMattingRepositoryFlow().getValue();
        pick(mineList(panel), Uri.fromFile(picture));

        BooleanSupplier told = () -> ShadowLog.getLogs().stream().anyMatch(log -> log.tag.contains("MattingMineDataRepository")
                && log.msg.equals("uploadImageAndRequestAudit: ignore, upload fail"));
        waitFor(() -> told.getAsBoolean() && repository.getMineDataRepo().currentItems().isEmpty());
        assertTrue("the store was not asked: " + requests, requests.contains("/upload refused-sea.png"));
        assertTrue("no log tells of the refused upload", told.getAsBoolean());
        assertTrue("the refused picture is still listed", repository.getMineDataRepo().currentItems().isEmpty());
        assertFalse("the refused picture was submitted for review", submitted.keySet().stream().anyMatch(url -> url.contains("refused")));
    }

    /** A small picture in the app's cache folder, as a picker would hand it over. */
    private File picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static MineItemState state(MattingEffectRepository repository, File picture) {
        return repository.getMineDataRepo().currentItems().stream()
                .filter(item -> item.getServerEffect().getUrl().equals(picture.getPath()))
                .map(MineMattingItem::getState).findFirst().orElse(null);
    }

    /** The file of the applied matting background, or null. */
    private static String applied(MattingEffectRepository repository) {
        MattingEffect effect = repository.getCurMattingBgRes().getValue();
        return effect == null || effect.getBgResFiles().isEmpty() ? null : effect.getBgResFiles().get(0).getBgFilePath();
    }

    @Test
    public void pickedImageThatIsGoneShowsTheCheckersToastAndIsNotAdded() throws Exception {
        File gone = new File(app.getCacheDir(), "gone.png");
        MattingEffectViewPageDialogFragment panel = openMatting(startHomeSignedIn());
        MattingMineListFragment mine = mineList(panel);

        pick(mine, Uri.fromFile(gone));
        waitFor(() -> ShadowToast.showedToast("文件不存在"));

        assertTrue("no toast names the missing file", ShadowToast.showedToast("文件不存在"));
        assertTrue(panel.getMattingComponent().getMattingRepositoryFlow().getValue()
                .getMineDataRepo().currentItems().isEmpty());
    }

    private HomeActivity startHomeSignedIn() {
        homeController = BeautyPanelTest.startHomeSignedIn(app);
        return homeController.get();
    }

    /** The own tab's add button -> the app's document picker -> the user picks uris. */
    private void pick(MattingMineListFragment mine, Uri... uris) {
        mine.getView().findViewById(R.id.btnAdd).performClick();
        idle(200);
        ShadowActivity home = shadowOf(homeController.get());
        ShadowActivity.IntentForResult picker = home.getNextStartedActivityForResult();
        assertNotNull("the add button opened no picker", picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Intent picked = new Intent().setData(uris[0]);
        if (uris.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++) clip.addItem(new android.content.ClipData.Item(uris[i]));
            picked.setClipData(clip);
        }
        home.receiveResult(picker.intent, Activity.RESULT_OK, picked);
    }

    private MattingEffectViewPageDialogFragment openMatting(HomeActivity home) {
        listsServed.clear();
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        Fragment bottom = home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", bottom);
        RecyclerView entries = bottom.getView().findViewById(R.id.c26);
        View entry = findText(entries, "绿幕抠图");
        assertNotNull("the panel has no matting entry", entry);
        BeautyPanelTest.itemView(entry).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("MattingEffectViewPageDialogFragment") != null);
        return (MattingEffectViewPageDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("MattingEffectViewPageDialogFragment");
    }

    /**
     * The own tab, once the panel's own fetch of the signed-in user's matting tabs is answered:
     * over the service link while it is up, else over HTTP once the link has not come up in 15 s.
     */
    private MattingMineListFragment mineList(MattingEffectViewPageDialogFragment panel) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40_000; System.currentTimeMillis() < end
                && !(listsServed.stream().anyMatch(list -> list.equals("link pcyyBackground") || list.equals("/pcyyBackground/common"))
                && mineFragment(panel) != null && mineFragment(panel).isResumed()); ) {
            idle(100);
            Thread.sleep(10);
        }
        idle(500);
        MattingMineListFragment mine = mineFragment(panel);
        assertNotNull("the matting panel shows no own backgrounds tab", mine);
        return mine;
    }

    private static MattingMineListFragment mineFragment(MattingEffectViewPageDialogFragment panel) {
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof MattingMineListFragment) {
                return (MattingMineListFragment) page;
            }
        }
        return null;
    }
}
