package com.yy.yycampro.home.impl.camera;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.orangefilterpub.OrangeFilter;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yy.yycampro.R;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlinx.coroutines.flow.StateFlow;
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository;
import tv.athena.live.beauty.ui.business.effect.render.FilterStyleEffectRender;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;

/**
 * The beauty effects reach the effect engine: the home screen's Thunder preview hands its camera
 * texture to the video effect service (ThunderImpl's beauty engine API, AppCameraController), which
 * creates its effect context; a filter picked in the beauty panel (the list cached for user 0, its
 * package from a loopback server, as in BeautyPanelTest) is loaded from its effect file on that
 * context of the effect engine stand-in. The context needs the user's Venus model directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectEngineTest {

    private Application app;
    private HttpServer packageServer;
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        packageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler zip = exchange -> {
            byte[] body = filterPackage();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        packageServer.createContext("/filter-2001.zip", zip);
        packageServer.createContext("/style-3001/", zip);
        packageServer.start();
        InetSocketAddress address = packageServer.getAddress();
        cacheFilterList("http://" + address.getAddress().getHostAddress() + ":" + address.getPort());
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(200);
        }
        packageServer.stop(0);
    }

    @Test
    public void pickedFilterIsLoadedFromItsFileOnTheEffectEnginesContext() throws Exception {
        File models = seedVenusModels();
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();

        HomeActivity home = startHome();
        assertTrue("the preview gave the effect engine no context: " + engine,
                engine.subList(start, engine.size()).contains("context " + models.getPath()));
        pickFilter(home);
        waitFor(() -> filterEffect(engine, start) != null);

        String effect = filterEffect(engine, start);
        assertNotNull("the picked filter's effect was not loaded: " + engine, effect);
        assertEquals("filter.ofeffect", new File(effect).getName());
        assertTrue("the effect is not read from the unpacked package", new File(effect).isFile());
    }

    @Test
    public void movingTheFilterSliderSetsThePickedFiltersIntensityOnTheEngine() throws Exception {
        seedVenusModels();
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = pickFilter(startHome());
        waitFor(() -> filterEffect(engine, start) != null);
        String effect = filterEffect(engine, start);
        assertNotNull("the picked filter's effect was not loaded: " + engine, effect);
        // Once made, the filter's render sets its default strength; the user's value comes after it.
        FilterStyleEffectRender render = page.getBeautyComponent().getFilterRenderManage();
        int id = filterRepository(page).getCommonEffectState().getValue().getEffectId();
        waitFor(() -> rendered(render.getCommonRenderInfoFlow(), id));
        assertTrue("the filter was not rendered", rendered(render.getCommonRenderInfoFlow(), id));

        int progress = tapBarAtAThird(page, R.id.ent_effect_first_seekbar);

        // The panel maps progress to percent (progress / 100) and sets it as filter 0's Intensity.
        String intensity = "paramf " + effect + " 0 Intensity=" + (progress / 100f);
        waitFor(() -> engine.subList(start, engine.size()).contains(intensity));
        assertTrue("no " + intensity + " reached the engine: " + engine.subList(start, engine.size()),
                engine.subList(start, engine.size()).contains(intensity));
    }

    @Test
    public void movingTheStyleFiltersStrengthBarSetsItsIntensityOnTheEngine() throws Exception {
        // The style filter's strength is its second bar; filter 0 of its filter effect (package 3001) gets it.
        assertStyleBarSetsIntensity("Vivid", R.id.ent_effect_second_seekbar, "/3001/");
    }

    @Test
    public void movingTheMakeupStylesStrengthBarSetsItsIntensityOnTheEngine() throws Exception {
        // A makeup-only style has just the first bar; filter 0 of its effect (package 3002) gets it.
        assertStyleBarSetsIntensity("Glam", R.id.ent_effect_first_seekbar, "/3002/");
    }

    /** Picks the style tab's [name], taps its bar [barId] and waits for the percent as Intensity on an effect under [pkg]. */
    private void assertStyleBarSetsIntensity(String name, int barId, String pkg) throws Exception {
        seedVenusModels();
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHome());
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "风格");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), name) != null);
        View item = findText(page.getView(), name);
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        FilterEffectRepository filters = filterRepository(page);
        waitFor(() -> filters.getStyleEffectState().getValue() != null);
        assertNotNull("the panel did not apply the style " + name, filters.getStyleEffectState().getValue());
        // Once made, the style's render sets its default strength; the user's value comes after it.
        int id = filters.getStyleEffectState().getValue().getEffectId();
        waitFor(() -> rendered(page.getBeautyComponent().getFilterRenderManage().getStyleRenderInfoFlow(), id));
        assertTrue("the style " + name + " was not rendered: " + engine,
                rendered(page.getBeautyComponent().getFilterRenderManage().getStyleRenderInfoFlow(), id));

        String intensity = " 0 Intensity=" + (tapBarAtAThird(page, barId) / 100f);
        BooleanSupplier reached = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("paramf ") && r.contains(pkg) && r.endsWith(intensity));
        waitFor(reached);
        assertTrue("no " + name + intensity + " reached the engine: " + engine.subList(start, engine.size()),
                reached.getAsBoolean());
    }

    /** Whether the panel's render has made the effect [id] (its render info names it). */
    private static boolean rendered(StateFlow<FilterStyleEffectRender.RenderInfo> info, int id) {
        return info.getValue() != null && info.getValue().getEffectId() == id;
    }

    /** The user's Venus model directory the beauty config names (the app's assets hold none). */
    private File seedVenusModels() throws IOException {
        File models = new File(app.getFilesDir(), "orangefilter/vn2");
        assertTrue(models.mkdirs());
        Files.write(new File(models, "face.vnmodel").toPath(), new byte[] {1});
        return models;
    }

    /** The user taps the bar [barId] at about a third of its length; returns its progress. */
    private static int tapBarAtAThird(BeautyEffectViewPageDialogFragment page, int barId) {
        SeekBar bar = (SeekBar) ((ViewGroup) page.getView().findViewById(barId)).getChildAt(2);
        assertTrue("the strength bar is not laid out", bar.isShown() && bar.getWidth() > 0);
        float x = bar.getWidth() / 3f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        int progress = bar.getProgress();
        assertTrue("the tap did not move the bar", progress > 10 && progress < 60);
        return progress;
    }

    @Test
    public void withoutVenusModelsTheEngineMakesNoContextAndLoadsNoFilter() throws Exception {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();

        FilterEffectRepository filters = filterRepository(pickFilter(startHome()));
        waitFor(() -> filters.getCommonEffectState().getValue() != null);

        assertNotNull("the panel did not apply the filter", filters.getCommonEffectState().getValue());
        assertEquals("the engine was used without its models", List.of(), engine.subList(start, engine.size()));
    }

    /** Home -> beauty panel -> filter tab -> the listed filter. */
    private BeautyEffectViewPageDialogFragment pickFilter(HomeActivity home) {
        BeautyEffectViewPageDialogFragment page = openFilterTab(home);
        View item = findText(page.getView(), "Fresh");
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        return page;
    }

    private static FilterEffectRepository filterRepository(BeautyEffectViewPageDialogFragment page) {
        return page.getBeautyComponent().getFilterEffectState().getValue();
    }

    /** The effect file of the picked filter (package 2001) this test's app loaded since [start], or null. */
    private String filterEffect(List<String> engine, int start) {
        return engine.subList(start, engine.size()).stream()
                .filter(r -> r.startsWith("effect " + app.getFilesDir()) && r.contains("2001"))
                .map(r -> r.substring("effect ".length())).findFirst().orElse(null);
    }

    /** The list as the server's last answer left it for user 0: one preset filter group and one style group (a filter style and a makeup-only style). */
    private void cacheFilterList(String server) throws IOException {
        File cache = new File(app.getFilesDir(), "Effect/EffectConfigCache/0/all_data_type");
        assertTrue(cache.getParentFile().mkdirs() || cache.getParentFile().isDirectory());
        String list = "[{\"id\":1,\"bid\":\"beautyfilter\",\"name\":\"filters\",\"typeName\":\"filter\","
                + "\"emoticons\":[{\"id\":2001,\"orderNo\":1,\"name\":\"Fresh\",\"url\":\"" + server + "/filter-2001.zip\","
                + "\"md5\":\"m2001\",\"operationType\":0,\"useType\":0,\"minValue\":0,\"maxValue\":1}]},"
                + "{\"id\":2,\"bid\":\"stylefilter\",\"name\":\"styles\",\"typeName\":\"filter\","
                + "\"emoticons\":[{\"id\":3001,\"orderNo\":1,\"name\":\"Vivid\",\"filterType\":\"1\","
                + "\"url\":\"" + server + "/style-3001/filter.zip\",\"md5\":\"m3001\","
                + "\"url2\":\"" + server + "/style-3001/makeup.zip\",\"md52\":\"m3001b\","
                + "\"operationType\":0,\"useType\":0,\"minValue\":0,\"maxValue\":1},"
                + "{\"id\":3002,\"orderNo\":2,\"name\":\"Glam\",\"filterType\":\"2\","
                + "\"url\":\"" + server + "/style-3001/glam.zip\",\"md5\":\"m3002\","
                + "\"operationType\":0,\"useType\":0,\"minValue\":0,\"maxValue\":1}]}]";
        Files.write(cache.toPath(), list.getBytes(StandardCharsets.UTF_8));
    }

    /** A filter package: its config naming the one effect file. */
    private static byte[] filterPackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("effectconfig.conf"));
            zip.write("{\"effectList\":[\"filter.ofeffect\"]}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("filter.ofeffect"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Launcher -> privacy consent (on a first start) -> the home screen the splash opens. */
    private HomeActivity startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            next = shadowOf(app).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next == null && dialog != null && dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewById(R.id.btn_positive).performClick();
            }
            step();
        }
        assertNotNull("the splash opened no home screen", next);
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle(1000);
        return homeController.get();
    }

    /** Beauty button -> the panel's beauty entry -> the beauty page's filter tab. */
    private BeautyEffectViewPageDialogFragment openFilterTab(HomeActivity home) {
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment panel = fragments.findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", panel);
        androidx.recyclerview.widget.RecyclerView entries = panel.getView().findViewById(R.id.c26);
        entries.getChildAt(0).performClick();
        waitFor(() -> fragments.findFragmentByTag("BeautyEffectViewPageDialogFragment") != null);
        BeautyEffectViewPageDialogFragment page = (BeautyEffectViewPageDialogFragment)
                fragments.findFragmentByTag("BeautyEffectViewPageDialogFragment");
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "滤镜");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), "Fresh") != null);
        return page;
    }

    /** The panel loads its data and packages on background threads. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            step();
        }
        idle(200);
    }

    private static void step() {
        idle(100);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
