package com.yy.yycampro.home.impl.camera;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangefilterpub.OrangeFilter;
import com.sun.net.httpserver.HttpHandler;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlinx.coroutines.flow.StateFlow;
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository;
import tv.athena.live.beauty.ui.business.effect.render.FilterStyleEffectRender;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListAdapter;
import unnamed.FaceEffect;

/**
 * The beauty effects reach the effect engine: the home screen's Thunder preview hands its camera
 * texture to the video effect service (ThunderImpl's beauty engine API, AppCameraController), which
 * creates its effect context; a filter picked in the beauty panel (the signed-in user's list from the
 * loopback config server, its package from there too, as in BeautyConfigTest) is loaded from its effect file on that
 * context of the effect engine stand-in, made with the Venus models that the app ships (assets vn2). The
 * skin beauty bar sets the skin effect's Opacity there, and an emoji picked in the emoji panel is
 * loaded there from its downloaded package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectEngineTest {

    private Application app;
    private HttpServer packageServer;
    /** The list that the config server answers with. */
    private volatile String servedList;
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
        packageServer.createContext("/emoji-6001.zip", zip);
        packageServer.createContext("/gesture-700", zip);
        packageServer.createContext("/multiType", exchange -> {
            byte[] body = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + servedList + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        packageServer.start();
        InetSocketAddress address = packageServer.getAddress();
        String server = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        System.setProperty("beauty.ovo.url", server);
        serveFilterList(server);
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
    public void pickedFilterIsLoadedFromItsFileOnTheEffectEnginesContext() throws Exception {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();

        HomeActivity home = startHomeSignedIn();
        assertTrue("the preview gave the effect engine no context: " + engine,
                engine.subList(start, engine.size()).contains("context vn2"));
        pickFilter(home);
        waitFor(() -> filterEffect(engine, start) != null);

        String effect = filterEffect(engine, start);
        assertNotNull("the picked filter's effect was not loaded: " + engine, effect);
        assertEquals("filter.ofeffect", new File(effect).getName());
        assertTrue("the effect is not read from the unpacked package", new File(effect).isFile());
    }

    @Test
    public void movingTheFilterSliderSetsThePickedFiltersIntensityOnTheEngine() throws Exception {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = pickFilter(startHomeSignedIn());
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

    @Test
    public void aStyleFiltersStrengthComesBackWhenItIsPickedAgain() throws Exception {
        // The bar keeps the style's strength in the panel's data source, from which the style
        // takes it (not its default) when it is picked again.
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn());
        pickStyle(page, "Vivid");
        // Two thirds, not the third that the other style test taps: this JVM's beauty service
        // keeps the value for the tests after this one.
        int progress = tapBarAt(page, R.id.ent_effect_second_seekbar, 2 / 3f);
        pickStyle(page, "Glam");

        pickStyle(page, "Vivid");
        SeekBar bar = (SeekBar) ((ViewGroup) page.getView().findViewById(R.id.ent_effect_second_seekbar)).getChildAt(2);
        waitFor(() -> bar.getProgress() == progress);
        assertEquals("Vivid came back without the strength its bar set", progress, bar.getProgress());
    }

    /** Picks the style tab's [name], taps its bar [barId] and waits for the percent as Intensity on an effect under [pkg]. */
    private void assertStyleBarSetsIntensity(String name, int barId, String pkg) throws Exception {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn());
        pickStyle(page, name);

        String intensity = " 0 Intensity=" + (tapBarAtAThird(page, barId) / 100f);
        BooleanSupplier reached = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("paramf ") && r.contains(pkg) && r.endsWith(intensity));
        waitFor(reached);
        assertTrue("no " + name + intensity + " reached the engine: " + engine.subList(start, engine.size()),
                reached.getAsBoolean());
    }

    /** Picks the style tab's [name] and waits until the panel applied it and its render made it. */
    private void pickStyle(BeautyEffectViewPageDialogFragment page, String name) {
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "风格");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), name) != null);
        View item = findText(page.getView(), name);
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        FilterEffectRepository filters = filterRepository(page);
        BooleanSupplier applied = () -> filters.getStyleEffectState().getValue() != null
                && name.equals(filters.getStyleEffectState().getValue().getName());
        waitFor(applied);
        assertTrue("the panel did not apply the style " + name, applied.getAsBoolean());
        // Once made, the style's render sets its default strength; the user's value comes after it.
        int id = filters.getStyleEffectState().getValue().getEffectId();
        waitFor(() -> rendered(page.getBeautyComponent().getFilterRenderManage().getStyleRenderInfoFlow(), id));
        assertTrue("the style " + name + " was not rendered",
                rendered(page.getBeautyComponent().getFilterRenderManage().getStyleRenderInfoFlow(), id));
    }

    @Test
    public void draggingTheSkinBeautyBarSetsTheSkinEffectsOpacityOnTheEngine() throws Exception {
        // For a signed-out user (no list) the beauty page opens on its 美颜 tab: the local skin
        // items and the skin effect that the app's own skin package holds.
        tapTheItemsBarAndExpectOnTheEngine("磨皮", "beauty_skin_filter", "Opacity");
    }

    @Test
    public void draggingAFaceShapeItemsBarSetsItsParameterOfTheFacePackageOnTheEngine() throws Exception {
        // The 美颜 tab's 美型 item 瘦脸 edits the ThinFaceIntensity of the app's own face package.
        tapTheItemsBarAndExpectOnTheEngine("瘦脸", "default_face", "ThinFaceIntensity");
    }

    /** Beauty page's 美颜 tab -> [item] -> its strength bar tapped: the bar's value reaches [param] of [effect]. */
    private void tapTheItemsBarAndExpectOnTheEngine(String item, String effect, String param) {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = (BeautyEffectViewPageDialogFragment)
                openEntry(startHome(), "默认美颜", "BeautyEffectViewPageDialogFragment");
        waitFor(() -> findText(page.getView(), item) != null);
        rowOf(findText(page.getView(), item)).performClick();
        waitFor(() -> page.getView().findViewById(R.id.ent_effect_first_seekbar).isShown());

        String value = " 0 " + param + "=" + (tapBarAtAThird(page, R.id.ent_effect_first_seekbar) / 100f);
        BooleanSupplier reached = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("paramf ") && r.contains(effect) && r.endsWith(value));
        waitFor(reached);
        assertTrue("no " + effect + value + " reached the engine: " + engine.subList(start, engine.size()),
                reached.getAsBoolean());
    }

    @Test
    public void tappedIntelligentShapeIsDownloadedAndItsCalculationReachesTheEngine() throws Exception {
        List<String> downloads = serveShapePackages();
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        HomeActivity home = startHomeSignedIn();
        BeautyEffectViewPageDialogFragment page = beautyPageAfterTheGuide(home);
        waitFor(() -> findText(page.getView(), "我的智能美型") != null);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        rowOf(findText(page.getView(), "我的智能美型")).performClick();

        // The app asks for the camera, and the user allows it.
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertNotNull("the permission was not asked", shadowOf(home).getLastRequestedPermission());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        FragmentManager fragments = home.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("IntelligentShapePrepareFragment") != null);
        assertNull("the panel shows the intelligent shape guide again", fragments.findFragmentByTag("IntelligentGuideDialogFragment"));
        assertTrue("the shape packages were not downloaded: " + downloads,
                downloads.contains("/shape-7001.zip") && downloads.contains("/shape-7002.zip"));
        Fragment prepare = fragments.findFragmentByTag("IntelligentShapePrepareFragment");
        assertNotNull("no prepare dialog", prepare);
        prepare.getView().findViewById(R.id.byl_btn_prepare_ok).performClick();
        waitFor(() -> fragments.findFragmentByTag("IntelligentShapeCalculateFragment") != null);
        assertNotNull("OK opened no calculation", fragments.findFragmentByTag("IntelligentShapeCalculateFragment"));

        BooleanSupplier calculating = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("effect ") && r.contains("7002"));
        waitFor(calculating);
        assertTrue("the calculation effect is not on the engine: " + engine.subList(start, engine.size()),
                calculating.getAsBoolean());

        // The engine measures the user's face, which the front camera shows, through the
        // calculation effect; the measured shape is set on the shape effect.
        BooleanSupplier shaped = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("paramf ") && r.contains("7001") && r.contains(" 0 FaceWidth="));
        waitFor(shaped);
        assertTrue("the calculated shape did not reach the engine: " + engine.subList(start, engine.size()),
                shaped.getAsBoolean());
        // The calculation finishes and keeps the measured shape as the user's own face effect.
        BooleanSupplier kept = () -> {
            FaceEffect face = page.getBeautyComponent().getFaceEffectState().getValue().getCurFaceEffect().getValue();
            return face != null && face.getEffectId() == -1 && face.getOvoId() == 7001;
        };
        waitFor(kept);
        assertTrue("the calculated shape is not the user's face effect", kept.getAsBoolean());
    }

    /** The calculation, ended as above, shows its result's controls: compare, neck line, save, exit, restore. */
    @Test
    public void endedIntelligentShapeCalculationShowsItsResultControls() throws Exception {
        tappedIntelligentShapeIsDownloadedAndItsCalculationReachesTheEngine();
        View calculation = homeController.get().getSupportFragmentManager()
                .findFragmentByTag("IntelligentShapeCalculateFragment").getView();
        for (int id : new int[] {R.id.img_before_after, R.id.img_neck_visibility, R.id.byl_btn_save, R.id.byl_btn_exit, R.id.tv_recovery_default}) {
            waitFor(() -> calculation.findViewById(id).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, calculation.findViewById(id).getVisibility());
        }
    }

    @Test
    public void refusedPermissionShowsNoIntelligentShapeCalculation() throws Exception {
        serveShapePackages();
        HomeActivity home = startHomeSignedIn();
        BeautyEffectViewPageDialogFragment page = beautyPageAfterTheGuide(home);
        waitFor(() -> findText(page.getView(), "我的智能美型") != null);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        rowOf(findText(page.getView(), "我的智能美型")).performClick();

        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertNotNull("the permission was not asked", shadowOf(home).getLastRequestedPermission());
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        idle(1000);
        FragmentManager fragments = home.getSupportFragmentManager();
        assertNull(fragments.findFragmentByTag("IntelligentShapePrepareFragment"));
        assertNull(fragments.findFragmentByTag("IntelligentShapeCalculateFragment"));
    }

    @Test
    public void memberRightsIntelligentShapeOpensTheVipGuideForAUserWhoIsNotVip() throws Exception {
        List<String> downloads = serveShapePackages(",\"expandJson\":\"{\\\"rightsMemberLevelIds\\\":[1]}\"");
        HomeActivity home = startHomeSignedIn();
        BeautyEffectViewPageDialogFragment page = beautyPageAfterTheGuide(home);
        waitFor(() -> findText(page.getView(), "我的智能美型") != null);
        rowOf(findText(page.getView(), "我的智能美型")).performClick();

        FragmentManager fragments = home.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("VipGuideDialogFragment") != null);
        assertNotNull("the member-rights shape opened no VIP guide", fragments.findFragmentByTag("VipGuideDialogFragment"));
        idle(1000);
        assertNull(fragments.findFragmentByTag("IntelligentShapePrepareFragment"));
        assertTrue("the shape packages were downloaded: " + downloads, downloads.isEmpty());
    }

    @Test
    public void prepareDialogsBeautyMakesTheUnmeasuredShapeEffectTheFaceEffect() throws Exception {
        FaceEffect face = stayInThePrepareDialog(R.id.layout_beauty);
        assertEquals("美颜 left another face effect: " + face, 7001, face.getEffectId());
    }

    @Test
    public void prepareDialogsShapeMakesTheUnmeasuredShapeEffectTheUsersOwnShape() throws Exception {
        FaceEffect face = stayInThePrepareDialog(R.id.layout_shape);
        assertTrue("美型 left no own shape of the effect: " + face, face.getEffectId() == -1 && face.getOvoId() == 7001);
    }

    /**
     * 我的智能美型 -> the prepare dialog, whose [choice] loads the shape effect on the engine with
     * no calculation; the face effect that it leaves.
     */
    private FaceEffect stayInThePrepareDialog(int choice) throws Exception {
        serveShapePackages();
        HomeActivity home = startHomeSignedIn();
        BeautyEffectViewPageDialogFragment page = beautyPageAfterTheGuide(home);
        waitFor(() -> findText(page.getView(), "我的智能美型") != null);
        rowOf(findText(page.getView(), "我的智能美型")).performClick();
        FragmentManager fragments = home.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag("IntelligentShapePrepareFragment") != null);
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        fragments.findFragmentByTag("IntelligentShapePrepareFragment").getView().findViewById(choice).performClick();

        BooleanSupplier loaded = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("effect ") && r.contains("7001"));
        waitFor(loaded);
        assertTrue("the shape effect is not on the engine: " + engine.subList(start, engine.size()), loaded.getAsBoolean());
        assertNull(fragments.findFragmentByTag("IntelligentShapePrepareFragment"));
        assertNull(fragments.findFragmentByTag("IntelligentShapeCalculateFragment"));
        return page.getBeautyComponent().getFaceEffectState().getValue().getCurFaceEffect().getValue();
    }

    /**
     * The user's list with the intelligent shape group (its render effect, with thumbs, and its
     * calculation effect) beside the filters; the packages come from the loopback server, whose
     * requests are returned.
     */
    private List<String> serveShapePackages() throws IOException {
        return serveShapePackages("");
    }

    /** As above, with [expand] added to the shape effect's fields. */
    private List<String> serveShapePackages(String expand) throws IOException {
        List<String> downloads = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpHandler zip = exchange -> {
            downloads.add(exchange.getRequestURI().getPath());
            byte[] body = filterPackage();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        packageServer.createContext("/shape-7001.zip", zip);
        packageServer.createContext("/shape-7002.zip", zip);
        InetSocketAddress address = packageServer.getAddress();
        String server = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        serveList("[{\"id\":7,\"bid\":\"intellect_flat\",\"name\":\"智能美型\",\"typeName\":\"expression\","
                + "\"emoticons\":[{\"id\":7001,\"orderNo\":1,\"name\":\"我的智能美型\",\"url\":\"" + server + "/shape-7001.zip\","
                + "\"md5\":\"m7001\",\"normalThumb\":\"n.png\",\"selectedThumb\":\"s.png\",\"operationType\":0,\"useType\":0" + expand + "},"
                + "{\"id\":7002,\"orderNo\":2,\"name\":\"ShapeCalc\",\"url\":\"" + server + "/shape-7002.zip\","
                + "\"md5\":\"m7002\",\"operationType\":0,\"useType\":0}]}]");
        return downloads;
    }

    /** The effect service's screenshot (FaceRectScreenShot's frame) is answered from the next drawn frame. */
    @Test
    public void aScreenshotOfTheEffectTextureIsAnswered() throws Exception {
        HomeActivity home = startHome();
        BeautyEffectViewPageDialogFragment page = (BeautyEffectViewPageDialogFragment)
                openEntry(home, "默认美颜", "BeautyEffectViewPageDialogFragment");
        List<Bitmap> shots = new java.util.concurrent.CopyOnWriteArrayList<>();
        page.getBeautyComponent().component.manager.getStore().getVideoEffectService().getScreenShotFromTexture(shots::add);
        waitFor(() -> !shots.isEmpty());
        assertTrue("the screenshot was not answered", !shots.isEmpty() && shots.get(0) != null);
    }

    @Test
    public void pickedEmojiOfTheServersGroupIsLoadedOnTheEngine() throws Exception {
        InetSocketAddress address = packageServer.getAddress();
        String url = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/emoji-6001.zip";
        serveList("[{\"id\":6,\"bid\":\"emoji6\",\"name\":\"热门表情\",\"typeName\":\"effect\","
                + "\"emoticons\":[{\"id\":6001,\"orderNo\":1,\"name\":\"Smile\",\"url\":\"" + url + "\","
                + "\"md5\":\"m6001\",\"operationType\":0,\"useType\":0}]}]");
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        Fragment emoji = openEntry(startHomeSignedIn(), "表情", "EmojiEffectViewPageDialogFragment");
        waitFor(() -> findText(emoji.getView().findViewById(R.id.tabLayout), "热门表情") != null);
        assertNotNull("the server's group has no tab", findText(emoji.getView().findViewById(R.id.tabLayout), "热门表情"));

        // The panel opens on the server's first group; its page lists the group's emoji.
        waitFor(() -> shownCell(emoji.getView()) != null);
        View cell = shownCell(emoji.getView());
        assertNotNull("the group's page shows no emoji", cell);
        cell.performClick();

        BooleanSupplier loaded = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("effect ") && r.contains("6001_Smile"));
        waitFor(loaded);
        assertTrue("the picked emoji was not loaded: " + engine.subList(start, engine.size()), loaded.getAsBoolean());
    }

    @Test
    public void gesturePanelListsTheGesturesAndATappedOneIsLoadedOnTheEngine() throws Exception {
        InetSocketAddress address = packageServer.getAddress();
        String server = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        serveList("[{\"id\":7,\"bid\":\"gesture7\",\"name\":\"我的手势\",\"typeName\":\"gesture\","
                + "\"emoticons\":[" + listed(7001, "OK手势", server + "/gesture-7001.zip") + ","
                + listed(7002, "比心", server + "/gesture-7002.zip") + "]}]");
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        Fragment gesture = openEntry(startHomeSignedIn(), "手势", "GestureEffectDialogFragment");
        RecyclerView list = gesture.getView().findViewById(R.id.rvEffects);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("OK手势", "比心"), ((GestureEffectListAdapter) list.getAdapter()).getItems().stream()
                .map(item -> item.getEffect().getName()).collect(Collectors.toList()));

        list.getChildAt(1).performClick();
        BooleanSupplier loaded = () -> engine.subList(start, engine.size()).stream()
                .anyMatch(r -> r.startsWith("effect ") && r.contains("7002"));
        waitFor(loaded);
        assertTrue("the tapped gesture was not loaded: " + engine.subList(start, engine.size()), loaded.getAsBoolean());
    }

    @Test
    public void closingTheGesturePanelWithAnEmojiAppliedLeavesTheAppIdle() throws Exception {
        InetSocketAddress address = packageServer.getAddress();
        String url = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/emoji-6001.zip";
        serveList("[{\"id\":6,\"bid\":\"emoji6\",\"name\":\"热门表情\",\"typeName\":\"effect\","
                + "\"emoticons\":[" + listed(6001, "Smile", url) + "]}]");
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        HomeActivity home = startHomeSignedIn();
        Fragment emoji = openEntry(home, "表情", "EmojiEffectViewPageDialogFragment");
        waitFor(() -> shownCell(emoji.getView()) != null);
        shownCell(emoji.getView()).performClick();
        waitFor(() -> engine.subList(start, engine.size()).stream().anyMatch(r -> r.contains("6001_Smile")));
        emoji.getView().findViewById(R.id.closeBtn).performClick();
        idle(500);

        Fragment gesture = openEntry(home, "手势", "GestureEffectDialogFragment");
        gesture.getView().findViewById(R.id.tv_close).performClick();
        Looper main = Looper.getMainLooper();
        for (int i = 0; i < 10000 && !shadowOf(main).isIdle(); i++) {
            shadowOf(main).runOneTask();
        }
        assertTrue("the main thread is still busy after 10000 tasks", shadowOf(main).isIdle());
    }

    /** One listed effect of a cached group. */
    private static String listed(int id, String name, String url) {
        return "{\"id\":" + id + ",\"orderNo\":1,\"name\":\"" + name + "\",\"url\":\"" + url + "\","
                + "\"md5\":\"m" + id + "\",\"operationType\":0,\"useType\":0}";
    }

    /** The first cell of the emoji list that is on screen, or null. */
    private static View shownCell(View view) {
        if (view.getId() == R.id.emoji_list && view.isShown() && ((ViewGroup) view).getChildCount() > 0) {
            return ((ViewGroup) view).getChildAt(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownCell(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the panel's render has made the effect [id] (its render info names it). */
    private static boolean rendered(StateFlow<FilterStyleEffectRender.RenderInfo> info, int id) {
        return info.getValue() != null && info.getValue().getEffectId() == id;
    }

    /** The user taps the bar [barId] at about a third of its length; returns its progress. */
    private static int tapBarAtAThird(BeautyEffectViewPageDialogFragment page, int barId) {
        return tapBarAt(page, barId, 1 / 3f);
    }

    /** The user taps the bar [barId] at [fraction] of its length; returns its progress. */
    private static int tapBarAt(BeautyEffectViewPageDialogFragment page, int barId, float fraction) {
        SeekBar bar = (SeekBar) ((ViewGroup) page.getView().findViewById(barId)).getChildAt(2);
        assertTrue("the strength bar is not laid out", bar.isShown() && bar.getWidth() > 0);
        float x = bar.getWidth() * fraction;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        int progress = bar.getProgress();
        assertTrue("the tap did not move the bar", Math.abs(progress - fraction * 100) < 25);
        return progress;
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

    /** The server's list: one preset filter group and one style group (a filter style and a makeup-only style). */
    private void serveFilterList(String server) {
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
        serveList(list);
    }

    /** The config server answers the user's ask for the effect lists with [list]. */
    private void serveList(String list) {
        servedList = list;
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

    /** The home screen, then the sign-in SDK's login event for the user (uid 10001). */
    private HomeActivity startHomeSignedIn() {
        startHome();
        PhoneSignIn.reportedBySdk();
        // The signed-in user's lists are asked over HTTP once the service link (which never logs in
        // here) has not come up in 15 s; the app keeps the answer in the user's cache, then lists it.
        File cache = new File(app.getFilesDir(), "Effect/EffectConfigCache/10001/all_data_type");
        for (long end = System.currentTimeMillis() + 30_000; !cache.isFile() && System.currentTimeMillis() < end; ) {
            step();
        }
        assertTrue("the config server's list did not reach the app", cache.isFile());
        // It is listed once the beauty service has made its components again with it.
        for (long end = System.currentTimeMillis() + 2_000; System.currentTimeMillis() < end; ) {
            step();
        }
        return homeController.get();
    }

    /** Beauty button -> the panel's beauty entry -> the beauty page's filter tab. */
    private BeautyEffectViewPageDialogFragment openFilterTab(HomeActivity home) {
        BeautyEffectViewPageDialogFragment page = (BeautyEffectViewPageDialogFragment)
                openEntry(home, "默认美颜", "BeautyEffectViewPageDialogFragment");
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "滤镜");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), "Fresh") != null);
        return page;
    }

    /** Beauty button -> the panel's entry [name] -> the page it opens under [tag]. */
    private static Fragment openEntry(HomeActivity home, String name, String tag) {
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        FragmentManager fragments = home.getSupportFragmentManager();
        Fragment panel = fragments.findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", panel);
        View entry = findText(panel.getView().findViewById(R.id.c26), name);
        assertNotNull("the panel shows no entry " + name, entry);
        rowOf(entry).performClick();
        waitFor(() -> fragments.findFragmentByTag(tag) != null);
        return fragments.findFragmentByTag(tag);
    }

    /**
     * With the intelligent shape group the beauty panel shows its guide once, which closes the
     * other panels; the user closes the guide and opens the beauty page again.
     */
    private static BeautyEffectViewPageDialogFragment beautyPageAfterTheGuide(HomeActivity home) {
        FragmentManager fragments = home.getSupportFragmentManager();
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        waitFor(() -> fragments.findFragmentByTag("IntelligentGuideDialogFragment") != null
                && fragments.findFragmentByTag("Beauty_EffectBottomDialogFragment") == null);
        Fragment guide = fragments.findFragmentByTag("IntelligentGuideDialogFragment");
        assertNotNull("the panel shows no intelligent shape guide", guide);
        assertNull("the guide left the beauty panel open", fragments.findFragmentByTag("Beauty_EffectBottomDialogFragment"));
        guide.getView().findViewById(R.id.closeView).performClick();
        idle(200);
        return (BeautyEffectViewPageDialogFragment) openEntry(home, "默认美颜", "BeautyEffectViewPageDialogFragment");
    }

    /** The list row (the RecyclerView's child) that holds [view]. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The panel loads its data and packages on background threads. */
    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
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
