/*
 * Drives the beauty test deep link end to end under Robolectric with native graphics. One loopback
 * HTTP server serves both the effect list at /multiType, wrapped in a code 0 JSON envelope, and
 * the effect package the list points to. The home screen is started signed in, and the link is
 * delivered to it as a new intent. Only engine requests logged after that start are checked: the
 * test passes when one names a file in the app's Effect/SpecialEffect/2001 folder and that file is
 * filter.ofeffect.
 */
package tv.athena.live.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static tv.athena.live.beauty.BeautyPanelTest.filterList;
import static tv.athena.live.beauty.BeautyPanelTest.filterPackage;
import static tv.athena.live.beauty.BeautyPanelTest.startHomeSignedIn;
import static tv.athena.live.beauty.BeautyPanelTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.orangefilterpub.OrangeFilter;
import com.sun.net.httpserver.HttpServer;
import com.yy.yycampro.home.main.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The beauty test link (yycamerapro://beauty_test?ovoId=..&name=..&renderIndex=..) reaches the beauty
 * test service (BeautyTestServiceV2Impl through its Axis binder), which the running beauty session
 * was handed: it finds the listed effect of that id (the signed-in user's list from the config
 * server, as in BeautyPanelTest), loads its package from a loopback server into the special-effect cache and
 * adds its effect on the effect engine (its context made with the Venus models the app ships).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyTestLinkTest {

    /**
     * Serves both the list and the package, so it must be running before the home screen starts;
     * tearDown stops it.
     */
    private HttpServer packageServer;
    private ActivityController<HomeActivity> home;

    @After
    public void tearDown() {
        // Null when the test failed before the home screen was started, so there is nothing to
        // close.
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Cleared so later tests in the same JVM do not inherit this test's server address.
        System.clearProperty("beauty.ovo.url");
        if (packageServer != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            packageServer.stop(0);
        }
    }

    @Test
    public void linkLoadsTheEffectOfItsIdOnTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the system pick a free port, so the real address must be read back
        // afterwards.
        packageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        packageServer.createContext("/filter-2001.zip", exchange -> {
            byte[] body = filterPackage();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        InetSocketAddress address = packageServer.getAddress();
        String server = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        packageServer.createContext("/multiType", exchange -> {
            byte[] body = ("{\"code\":0,\"msg\":\"ok\",\"data\":" + filterList(server + "/filter-2001.zip") + "}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        packageServer.start();
        // Set only once the server is bound, because the value carries the chosen port.
        System.setProperty("beauty.ovo.url", server);
        List<String> engine = OrangeFilter.requests();
        home = startHomeSignedIn(app);
        // The log's size before the link, so requests made while the home screen started are left
        // out of every check below.
        int start = engine.size();

        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yycamerapro://beauty_test?ovoId=2001&name=debug&renderIndex=1")));
        // The expected request text is "effect " followed by a path inside the cache folder of id
        // 2001, matching the ovoId in the link.
        String prefix = "effect " + new File(app.getFilesDir(), "Effect/SpecialEffect/2001");
        waitFor(() -> engine.subList(start, engine.size()).stream().anyMatch(r -> r.startsWith(prefix)));

        // Takes the first matching request and strips the "effect " prefix, e.g. "effect
        // …/SpecialEffect/2001/filter.ofeffect" leaves the path whose file name is checked below.
        String effect = engine.subList(start, engine.size()).stream().filter(r -> r.startsWith(prefix))
                .map(r -> r.substring("effect ".length())).findFirst().orElse(null);
        assertNotNull("the linked effect was not loaded: " + engine.subList(start, engine.size()), effect);
        assertEquals("filter.ofeffect", new File(effect).getName());
    }
}
