package tv.athena.live.beauty;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository;
import tv.athena.live.beauty.ui.matting.model.MattingResType;
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment;
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment;
import unnamed.BgResFile;
import unnamed.MattingEffect;
import unnamed.MineMattingItem;

/**
 * The beauty panel's jobs beyond its beauty page, each from the launcher and the home screen's
 * beauty button: green-screen matting with the user's own background. The add button of the own
 * tab opens the app's document picker; the picked file passes the matting file check, joins the
 * user's kept list, and a tap applies it as the matting background. The effect packs that compose
 * it come from a loopback server.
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
        packageServer.start();
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(200);
        }
        packageServer.stop(0);
    }

    /**
     * The matting tabs as the server's last answer listed them for user 0: the followed and own
     * backgrounds, and the effect packs that compose a video background and cut out the person.
     */
    private void cacheMattingList() throws IOException {
        InetSocketAddress address = packageServer.getAddress();
        String server = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        BeautyPanelTest.cacheEffectList(app, "pcyyBackground", "["
                + "{\"id\":0,\"bid\":\"matting_follow\",\"name\":\"follow\",\"typeName\":\"pcyyBackground\",\"emoticons\":[]},"
                + "{\"id\":1,\"bid\":\"matting_my_local\",\"name\":\"mine\",\"typeName\":\"pcyyBackground\",\"emoticons\":[]},"
                + "{\"id\":2,\"bid\":\"special_effects_pack\",\"name\":\"packs\",\"typeName\":\"pcyyBackground\",\"emoticons\":["
                + pack(3002, server + "/video-bg.zip", 2) + "," + pack(3003, server + "/segment.zip", 3) + "]}]");
    }

    private static String pack(int id, String url, int packType) {
        return "{\"id\":" + id + ",\"orderNo\":1,\"name\":\"pack" + id + "\",\"url\":\"" + url + "\",\"md5\":\"m" + id
                + "\",\"operationType\":0,\"useType\":0,\"expandJson\":\"{\\\"specialEffectsPackType\\\":\\\"" + packType + "\\\"}\"}";
    }

    @Test
    public void ownVideoPickedInTheMattingPanelIsKeptAndApplied() throws Exception {
        cacheMattingList();
        File video = new File(app.getCacheDir(), "own-background.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        MattingEffectViewPageDialogFragment panel = openMatting(startHome());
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
                .getString("matting_mine_0", "");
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
    public void pickedImageThatIsGoneShowsTheCheckersToastAndIsNotAdded() throws Exception {
        cacheMattingList();
        File gone = new File(app.getCacheDir(), "gone.png");
        MattingEffectViewPageDialogFragment panel = openMatting(startHome());
        MattingMineListFragment mine = mineList(panel);

        pick(mine, Uri.fromFile(gone));
        waitFor(() -> ShadowToast.showedToast("文件不存在"));

        assertTrue("no toast names the missing file", ShadowToast.showedToast("文件不存在"));
        assertTrue(panel.getMattingComponent().getMattingRepositoryFlow().getValue()
                .getMineDataRepo().currentItems().isEmpty());
    }

    private HomeActivity startHome() {
        homeController = BeautyPanelTest.startHome(app);
        return homeController.get();
    }

    /** The own tab's add button -> the app's document picker -> the user picks uri. */
    private void pick(MattingMineListFragment mine, Uri uri) {
        mine.getView().findViewById(R.id.btnAdd).performClick();
        idle(200);
        ShadowActivity home = shadowOf(homeController.get());
        ShadowActivity.IntentForResult picker = home.getNextStartedActivityForResult();
        assertNotNull("the add button opened no picker", picker);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        home.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static MattingEffectViewPageDialogFragment openMatting(HomeActivity home) {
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

    private static MattingMineListFragment mineList(MattingEffectViewPageDialogFragment panel) {
        waitFor(() -> mineFragment(panel) != null && mineFragment(panel).isResumed());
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
