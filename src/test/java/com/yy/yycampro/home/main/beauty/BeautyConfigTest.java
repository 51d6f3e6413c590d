package com.yy.yycampro.home.main.beauty;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.orangefilterpub.OrangeFilter;
import com.sun.net.httpserver.HttpServer;
import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;
import unnamed.AxisCenter;
import unnamed.LoginState;

/**
 * The beauty effect config of a signed-in user: the home screen starts the beauty service with the
 * login uid, so the service asks the effect config server (the setting beauty.ovo.url points it at
 * a loopback server) for that user's lists, caches the answer per user, and the beauty panel's
 * filter tab lists it; a picked filter's package is downloaded from the url the list names.
 */
@RunWith(RobolectricTestRunner.class)
// The same sandbox as the other app tests: YYCamProApp loads a native library, which the JVM lets
// only one sandbox class loader hold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyConfigTest {

    private static final long UID = 10001L;
    private static final String PACKAGE_PATH = "/filter-2001.zip";

    private Application app;
    private HttpServer server;
    private volatile boolean configFails;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + "?" + exchange.getRequestURI().getQuery());
            byte[] body = null;
            if ("/multiType".equals(path) && !configFails) {
                body = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + filterList("Fresh", serverUrl(PACKAGE_PATH)) + "}")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (PACKAGE_PATH.equals(path)) {
                body = filterPackage();
            }
            exchange.sendResponseHeaders(body != null ? 200 : 500, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("beauty.ovo.url", serverUrl(""));
    }

    @After
    public void tearDown() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
            idle(200);
        }
        System.clearProperty("beauty.ovo.url");
        server.stop(0);
    }

    @Test
    public void signedInUsersListComesFromTheConfigServerAndItsFilterIsDownloaded() throws Exception {
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn(), "Fresh");

        assertTrue("the config server was not asked for the user's lists: " + requests,
                requests.stream().anyMatch(r -> r.startsWith("/multiType?") && r.contains("uid=" + UID + "&")));
        File cache = new File(app.getFilesDir(), "Effect/EffectConfigCache/" + UID + "/all_data_type");
        assertTrue("the answer is not cached for the user", cache.isFile());
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("Fresh"));

        itemView(findText(page.getView(), "Fresh")).performClick();
        FilterEffectRepository filters = page.getBeautyComponent().getFilterEffectState().getValue();
        assertNotNull(filters);
        waitFor(() -> filters.getCommonEffectState().getValue() != null);
        assertTrue(requests.stream().anyMatch(r -> r.startsWith(PACKAGE_PATH)));
        assertNotNull("the listed filter was not applied", filters.getCommonEffectState().getValue());
        assertEquals(2001, filters.getCommonEffectState().getValue().getEffectId());
        assertTrue("the package is not kept unpacked", new File(
                filters.getCommonEffectState().getValue().getFilterEffectFile().getFilePath()).isFile());
    }

    @Test
    public void signedInUsersPickedFilterIsLoadedOnTheEffectEngine() throws Exception {
        List<String> engine = OrangeFilter.requests();
        int start = engine.size();
        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn(), "Fresh");

        itemView(findText(page.getView(), "Fresh")).performClick();
        java.util.function.Supplier<String> effect = () -> engine.subList(start, engine.size()).stream()
                .filter(r -> r.startsWith("effect ") && r.contains("2001") && r.endsWith("filter.ofeffect"))
                .findFirst().orElse(null);
        waitFor(() -> effect.get() != null);
        assertNotNull("the signed-in user's filter was not loaded on the engine: " + engine.subList(start, engine.size()),
                effect.get());
        assertTrue("the engine's context was not made with the app's own Venus models (assets vn2)",
                engine.subList(start, engine.size()).contains("context vn2"));
    }

    @Test
    public void configServerErrorListsTheUsersCachedAnswer() throws Exception {
        configFails = true;
        File cache = new File(app.getFilesDir(), "Effect/EffectConfigCache/" + UID + "/all_data_type");
        assertTrue(cache.getParentFile().mkdirs() || cache.getParentFile().isDirectory());
        Files.write(cache.toPath(), filterList("Cached", serverUrl(PACKAGE_PATH)).getBytes(StandardCharsets.UTF_8));

        BeautyEffectViewPageDialogFragment page = openFilterTab(startHomeSignedIn(), "Cached");

        assertTrue("the config server was not asked: " + requests,
                requests.stream().anyMatch(r -> r.startsWith("/multiType?")));
        assertNotNull(findText(page.getView(), "Cached"));
    }

    /** One preset filter group as the config server lists it. */
    private static String filterList(String name, String packageUrl) {
        return "[{\"id\":1,\"bid\":\"beautyfilter\",\"name\":\"filters\",\"typeName\":\"filter\","
                + "\"emoticons\":[{\"id\":2001,\"orderNo\":1,\"name\":\"" + name + "\",\"url\":\"" + packageUrl + "\","
                + "\"md5\":\"m2001\",\"operationType\":0,\"useType\":0,\"minValue\":0,\"maxValue\":1}]}]";
    }

    /** A filter package as the effect loader reads it: its config naming the one effect file. */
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

    private String serverUrl(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    /**
     * Privacy agreed, the launcher's home screen, then the sign-in SDK's login event for the user
     * (the app's start ends a saved sign-in that the SDK stand-in does not renew).
     */
    private HomeActivity startHomeSignedIn() {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened no home screen", next);
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle(1000);
        ILoginService login = AxisCenter.getService(ILoginService.class);
        login.loginSuccess(UID, "tester");
        waitFor(() -> login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
        idle(1000);
        return homeController.get();
    }

    /** Beauty button -> the panel's beauty entry -> the beauty page's filter tab, showing name. */
    private static BeautyEffectViewPageDialogFragment openFilterTab(HomeActivity home, String name) {
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        Fragment panel = home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", panel);
        RecyclerView entries = panel.getView().findViewById(R.id.c26);
        entries.getChildAt(0).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("BeautyEffectViewPageDialogFragment") != null);
        BeautyEffectViewPageDialogFragment page = (BeautyEffectViewPageDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("BeautyEffectViewPageDialogFragment");
        View tab = findText(page.getView().findViewById(R.id.ent_beauty_tab_layout), "滤镜");
        ((View) tab.getParent()).performClick();
        waitFor(() -> findText(page.getView(), name) != null);
        assertNotNull("the filter tab does not list " + name, findText(page.getView(), name));
        return page;
    }

    /** The list row (the RecyclerView's child) that holds the item's name. */
    private static View itemView(View name) {
        View row = name;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The service loads its lists and packages on background threads; a signed-in user's lists are
     * asked over HTTP once the service channel (which never logs in here) has not come up in 15 s.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle(200);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
