package tv.athena.live.beauty;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.yy.yycampro.R;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.login.main.PhoneSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel;
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;
import unnamed.BeautyEffect;

/**
 * The beauty panel's filters: from the launcher to the home screen's beauty panel and its beauty
 * page. The app asks the beauty config server (beauty.ovo.url, a loopback server) for a signed-in
 * user's lists, as in BeautyConfigTest; the filter package named there comes from the same server.
 * Picking the filter downloads and unpacks its package, the filter repository applies the effect
 * from it, and the slider sets its value.
 */
@RunWith(RobolectricTestRunner.class)
// The same sandbox as the other app tests: YYCamProApp loads a native library, which the JVM lets
// only one sandbox class loader hold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyPanelTest {

    private static final String PACKAGE_PATH = "/filter-2001.zip";

    private Application app;
    private HttpServer packageServer;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The package url that the config server's list names. */
    private volatile String listedPackage;
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        packageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        packageServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if ("/multiType".equals(path)) {
                body = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + filterList(listedPackage) + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                requests.add(path);
                body = PACKAGE_PATH.equals(path) ? filterPackage() : null;
            }
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        packageServer.start();
        System.setProperty("beauty.ovo.url", serverUrl(""));
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(200);
        }
        System.clearProperty("beauty.ovo.url");
        packageServer.stop(0);
    }

    @Test
    public void listedFilterIsDownloadedAndAppliedAndItsSliderSetsTheValue() throws Exception {
        listedPackage = serverUrl(PACKAGE_PATH);
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn());

        View item = findText(page.getView(), "Fresh");
        assertNotNull("the filter from the list is not shown", item);
        itemView(item).performClick();
        FilterEffectRepository filters = filterRepository(page);
        waitFor(() -> filters.getCommonEffectState().getValue() != null);

        assertEquals(List.of(PACKAGE_PATH), requests);
        BeautyEffect.CommonEffect applied = filters.getCommonEffectState().getValue();
        assertNotNull("the picked filter was not applied", applied);
        assertEquals(2001, applied.getEffectId());
        File effectFile = new File(applied.getFilterEffectFile().getFilePath());
        assertEquals("filter.ofeffect", effectFile.getName());
        assertTrue("the effect is not read from the unpacked package", effectFile.isFile());

        View bar = page.getView().findViewById(R.id.ent_effect_first_seekbar);
        assertEquals("no slider for the picked filter", View.VISIBLE, bar.getVisibility());
        SeekBar seek = findSeekBar(bar);
        assertEquals(60, seek.getProgress());
        drag(seek, 30);

        assertEquals(0.3f, applied.getDisplayValue().getValue(), 0.001f);
    }

    @Test
    public void packageTheServerDoesNotHaveLeavesNoFilterApplied() throws Exception {
        listedPackage = serverUrl("/missing.zip");
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn());

        View item = findText(page.getView(), "Fresh");
        assertNotNull("the filter from the list is not shown", item);
        itemView(item).performClick();
        // The effect loader logs the failed download of this package.
        waitFor(() -> ShadowLog.getLogsForTag("VirBgResFileUtils").stream()
                .anyMatch(log -> log.msg.startsWith("[downloadEffect] fail") && log.msg.contains("/missing.zip")));

        assertEquals(List.of("/missing.zip"), requests);
        assertNull("a filter was applied without its package",
                filterRepository(page).getCommonEffectState().getValue());
        // The bar is shared with the 美颜 tab's items, whose default face the signed-in user's lists set again.
        View bar = page.getView().findViewById(R.id.ent_effect_first_seekbar);
        assertTrue("a filter slider without a filter", bar.getVisibility() != View.VISIBLE
                || findText(bar, page.getString(R.string.bui_beauty_panel_seekbar_filter_tip)) == null);
    }

    /**
     * Signed in, with the user's lists from the config server, the beauty config is usable: opening the
     * panel reloads nothing and toasts no load failure.
     */
    @Test
    public void openingThePanelSignedInReloadsNothingAndToastsNoFailure() {
        listedPackage = serverUrl(PACKAGE_PATH);
        HomeActivity home = startHomeSignedIn();
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        assertNotNull("the beauty panel did not open",
                home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment"));

        assertTrue("opening the panel reloaded the lists", ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.equals("[checkAndReloadUnreadyData] effect is enable, do nothing")));
        assertFalse("the panel toasts that the beauty data failed to load",
                ShadowToast.showedToast(app.getString(R.string.beauty_effect_data_load_failed)));
    }

    /** A guest gets no lists (the app asks none for uid 0): the panel reloads them and toasts the failure. */
    @Test
    public void aGuestsPanelToastsThatTheBeautyDataFailedToLoad() {
        HomeActivity home = startHome();
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.beauty_effect_data_load_failed)));

        assertTrue("a guest's panel toasts no load failure",
                ShadowToast.showedToast(app.getString(R.string.beauty_effect_data_load_failed)));
    }

    /** The beauty page's face-adjust list, scrolled and closed, opens again at the offset it had. */
    @Test
    public void faceAdjustListReturnsToItsOffset() {
        HomeActivity home = startHome();
        BeautyEffectViewPageDialogFragment page = openBeautyPage(home);
        waitFor(() -> findText(page.getView(), "磨皮") != null);
        RecyclerView list = page.getView().findViewById(R.id.make_up_rv);
        list.scrollBy(60, 0);
        idle(300);
        int offset = list.computeHorizontalScrollOffset();
        assertTrue("the list did not scroll", offset > 0);

        page.dismiss();
        idle(500);
        BeautyEffectViewPageDialogFragment again = openBeautyPage(home);
        waitFor(() -> findText(again.getView(), "磨皮") != null);
        RecyclerView reopened = again.getView().findViewById(R.id.make_up_rv);
        assertNotEquals(list, reopened);
        assertEquals(offset, reopened.computeHorizontalScrollOffset());
    }

    /** The config server's list: one preset filter group. */
    static String filterList(String packageUrl) {
        return "[{\"id\":1,\"bid\":\"beautyfilter\",\"name\":\"filters\",\"typeName\":\"filter\","
                + "\"emoticons\":[{\"id\":2001,\"orderNo\":1,\"name\":\"Fresh\",\"url\":\"" + packageUrl + "\","
                + "\"md5\":\"m2001\",\"operationType\":0,\"useType\":0,\"minValue\":0,\"maxValue\":1}]}]";
    }

    /** A filter package as the effect loader reads it: its config naming the one effect file. */
    static byte[] filterPackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("effectconfig.conf"));
            zip.write("{\"effectList\":[\"filter.ofeffect\"]}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("filter.ofeffect"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private String serverUrl(String path) {
        InetSocketAddress address = packageServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    private HomeActivity startHome() {
        homeController = startHome(app);
        return homeController.get();
    }

    /**
     * The home screen, then the sign-in SDK's login event: the signed-in user's lists are asked over
     * HTTP once the service link (which never logs in here) has not come up in 15 s.
     */
    private HomeActivity startHomeSignedIn() {
        homeController = startHomeSignedIn(app);
        return homeController.get();
    }

    static ActivityController<HomeActivity> startHomeSignedIn(Application app) {
        ActivityController<HomeActivity> home = startHome(app);
        PhoneSignIn.reportedBySdk();
        File cache = new File(app.getFilesDir(), "Effect/EffectConfigCache/10001/all_data_type");
        for (long end = System.currentTimeMillis() + 30_000; !cache.isFile() && System.currentTimeMillis() < end; ) {
            idle(100);
            sleep();
        }
        assertTrue("the config server's list did not reach the app", cache.isFile());
        // It is listed once the beauty service has made its components again with it.
        for (long end = System.currentTimeMillis() + 2_000; System.currentTimeMillis() < end; ) {
            idle(100);
            sleep();
        }
        return home;
    }

    /** Launcher -> privacy consent (on a first start) -> the home screen the splash opens. */
    static ActivityController<HomeActivity> startHome(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = waitForNextActivity(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (next == null && dialog != null) {
            dialog.getWindow().getDecorView().findViewById(R.id.btn_positive).performClick();
            next = waitForNextActivity(app);
        }
        assertNotNull("the splash opened no home screen", next);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle(1000);
        return home;
    }

    /** Beauty button -> the panel's beauty entry -> the beauty page's filter tab. */
    private BeautyEffectViewPageDialogFragment openFilterTab(HomeActivity home) throws InterruptedException {
        BeautyEffectViewPageDialogFragment page = openBeautyPage(home);
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "滤镜");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), "Fresh") != null);
        return page;
    }

    /** Beauty button -> the panel's beauty entry -> the beauty page (its 美颜 tab first). */
    private static BeautyEffectViewPageDialogFragment openBeautyPage(HomeActivity home) {
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        Fragment panel = home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", panel);
        androidx.recyclerview.widget.RecyclerView entries = panel.getView().findViewById(R.id.c26);
        entries.getChildAt(0).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BeautyEffectViewPageDialogFragment") != null);
        return (BeautyEffectViewPageDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("BeautyEffectViewPageDialogFragment");
    }

    private static FilterEffectRepository filterRepository(BeautyEffectViewPageDialogFragment page) {
        BeautyComponentViewModel beauty = page.getBeautyComponent();
        assertNotNull(beauty);
        FilterEffectRepository filters = beauty.getFilterEffectState().getValue();
        assertNotNull("the beauty component has no filter repository", filters);
        return filters;
    }

    /** A user's drag of the slider to the given position. */
    private static void drag(SeekBar seek, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        seek.setProgress(progress);
        listener.onProgressChanged(seek, progress, true);
        listener.onStopTrackingTouch(seek);
        idle(500);
    }

    /** The list row (the RecyclerView's child) that holds the item's name. */
    static View itemView(View name) {
        View row = name;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }


    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent waitForNextActivity(Application app) {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                sleep();
            }
        }
        return next;
    }

    /** The panel loads its data and packages on background threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(100);
            sleep();
        }
        idle(200);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
