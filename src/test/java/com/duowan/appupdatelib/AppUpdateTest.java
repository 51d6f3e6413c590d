/*
 * Runs the app's update flow under Robolectric against local HTTP servers started before each
 * test. One server answers HTTP-DNS lookups, and only the update host resolves. The other plays
 * the update server: it answers the version check, the market-popup check and the package
 * download, and records every request path. Volatile flags that a test sets before starting the
 * app choose the check reply and the package status. System properties point the app at both
 * servers and are cleared after each test. Tests poll app state while alternating main-looper
 * idling with short real sleeps, because the servers and the app's network work run on other
 * threads.
 */
package com.duowan.appupdatelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.duowan.appupdatelib.defaultimp.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yy.sdk.crashreport.CrashReportTest;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yycampro.person.R;
import com.yy.yycampro.person.main.appupdate.AppUpgradeManager;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;
import com.yy.yycampro.person.main.appupdate.DownStatus;
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog;
import com.yy.yycampro.person.main.person.PersonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ActivityTracker;
import unnamed.NetworkConfigHolder;
import unnamed.SignUtils;
import unnamed.UpgradeState;

/**
 * The app's update check and download: the check goes to the update server that the setting
 * appupdate.base.url names (its host resolved by the GSLB HTTP-DNS server that gslb.httpdns.server
 * names, both loopback servers here), a newer version is offered, and its package is downloaded
 * into the file the update code names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The name resolves only through the HTTP-DNS server below, so a request reaching the update
     * server shows the app resolved it that way.
     */
    private static final String UPDATE_HOST = "up.updates.example";
    private HttpServer dns;
    private HttpServer updates;
    /**
     * Copy-on-write because the server's handler threads append while the test thread streams over
     * the list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Filled with a fixed pattern in setup, so the download can be compared byte for byte and its
     * MD5 can go into the offer.
     */
    private final byte[] apk = new byte[300_000];
    /**
     * Any value other than 200 makes the package path answer with that status and a JSON body of
     * {} instead of the package.
     */
    private volatile int apkStatus = 200;
    /**
     * Both flags are read on the server thread for each check request; emptyCheckReply is tested
     * first, so it wins when both are set.
     */
    private volatile boolean noUpdate;
    private volatile boolean emptyCheckReply;

    @Before
    public void startServers() throws Exception {
        // Each test starts the app as a new run; the update check runs once a run.
        AppUpgradeManager.INSTANCE.setCheckedThisRun(false);
        // Each byte is i * 31 + 7 truncated to a byte; for i = 9 that gives 286, stored as 30.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
        // Port 0 lets the system pick a free port; the real port is read back for the properties
        // below.
        dns = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dns.createContext("/dns", exchange -> {
            // The query is taken to be host=<name>, so removing the key leaves the name; any other
            // host gets an empty ips list.
            String host = exchange.getRequestURI().getQuery().replace("host=", "");
            String ips = host.equals(UPDATE_HOST) ? "[\"127.0.0.1\"]" : "[]";
            reply(exchange, 200, "{\"host\":\"" + host + "\",\"ips\":" + ips + ",\"ttl\":300}");
        });
        dns.start();
        // Computed once here and put into every offer as its hash.
        String apkMd5 = md5(apk);
        updates = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = updates.getAddress().getPort();
        // One context at / receives every path, so the branch order below decides the answer.
        updates.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (path.endsWith("/checkMarketPopup")) {
                reply(exchange, 200, "{\"code\":1,\"message\":\"no popup\"}");
            } else if (path.endsWith("/check4update") && emptyCheckReply) {
                reply(exchange, 200, "");
            } else if (path.endsWith("/check4update") && noUpdate) {
                reply(exchange, 200, "{\"code\":1,\"message\":\"no update\"}");
            } else if (path.endsWith("/check4update")) {
                // The offer names the package path and gives this same server's host and port as
                // its cdn, so the download also comes back here.
                reply(exchange, 200, "{\"code\":0,\"message\":\"\",\"data\":{\"ruleId\":77,\"force\":0,"
                        + "\"targetVersion\":\"2.6.0\",\"apkUri\":\"/pkg/yycampro-2.6.0.apk\",\"hash\":\"" + apkMd5 + "\","
                        + "\"discription\":\"faster preview\",\"cdn\":\"" + UPDATE_HOST + ":" + port + "\"}}");
            } else if (path.equals("/pkg/yycampro-2.6.0.apk") && apkStatus != 200) {
                reply(exchange, apkStatus, "{}");
            } else if (path.equals("/pkg/yycampro-2.6.0.apk")) {
                // The exact length is sent before the body, so the client gets the whole package
                // in one response.
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            } else {
                reply(exchange, 404, "{}");
            }
        });
        updates.start();
        // Set after both servers have started, because the values need their actual ports.
        System.setProperty("gslb.httpdns.server", "127.0.0.1:" + dns.getAddress().getPort());
        System.setProperty("appupdate.base.url", "http://" + UPDATE_HOST + ":" + port);
        System.setProperty("appupdate.cdn.scheme", "http");
    }

    @After
    public void stopServers() {
        // Cleared so a later test in the same JVM does not reach servers that are stopped below.
        System.clearProperty("gslb.httpdns.server");
        System.clearProperty("appupdate.base.url");
        System.clearProperty("appupdate.cdn.scheme");
        dns.stop(0);
        updates.stop(0);
    }

    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        // The check made at start shows the offer dialog that offered() waits for.
        Application app = CrashReportTest.startHome();
        UpgradeApkDialog dialog = offered();
        assertEquals("2.6.0", text(dialog, R.id.popup_upgrade_version));
        assertEquals("faster preview", text(dialog, R.id.popup_upgrade_content));
        // The app's HTTP client resolves the update host through the GSLB HTTP-DNS (the system has no such name).
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.endsWith("/check4update")));
        // Only the HTTP-DNS server maps this host, so getting the loopback address here shows the
        // client's resolver uses it.
        assertEquals("127.0.0.1", NetworkConfigHolder.client.dns().lookup(UPDATE_HOST).get(0).getHostAddress());

        // Registered before the confirm click, so a bind made after the click gets this service's
        // binder.
        bindDownloadService(app);
        dialog.getView().findViewById(R.id.popup_upgrade_confirm).performClick();
        DefaultUpgradeStrategy strategy = AppUpgradeManager.INSTANCE.getStrategy();
        // At most 200 rounds of 50 ms looper time plus 20 ms real sleep, so about 4 s of real
        // waiting before the assertions below fail.
        for (int i = 0; i < 200 && strategy.getApkFile() == null; i++) {
            idle(50);
            Thread.sleep(20);
        }

        File apkFile = strategy.getApkFile();
        assertNotNull("package not downloaded: " + requests, apkFile);
        assertEquals("yycampro-2.6.0.apk", apkFile.getName());
        // The file is named after the last segment of the package path and sits in the strategy's
        // download directory.
        assertEquals(DefaultUpgradeStrategy.downloadDir, apkFile.getParentFile().getName());
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        assertTrue(requests.contains("/pkg/yycampro-2.6.0.apk"));
        // Once the package is on disk, the confirm button's text changes from its offer text.
        assertEquals("安装新版本", text(dialog, R.id.popup_upgrade_confirm));
        assertEquals(false, UpgradeState.INSTANCE.isUpgrading());
    }

    /** The package server refuses the download: the app marks the download failed and keeps no package. */
    @Test
    public void refusedDownloadIsMarkedFailed() throws Exception {
        // Set before the app starts; the server reads it on each package request.
        apkStatus = 404;
        Application app = CrashReportTest.startHome();
        UpgradeApkDialog dialog = offered();

        bindDownloadService(app);
        dialog.getView().findViewById(R.id.popup_upgrade_confirm).performClick();
        DefaultUpgradeStrategy strategy = AppUpgradeManager.INSTANCE.getStrategy();
        for (int i = 0; i < 200 && strategy.getDownStatus() != DownStatus.DOWNLOAD_FAILED; i++) {
            idle(50);
            Thread.sleep(20);
        }

        assertEquals(DownStatus.DOWNLOAD_FAILED, strategy.getDownStatus());
        assertTrue(requests.contains("/pkg/yycampro-2.6.0.apk"));
        // A failed download leaves the strategy without a package file.
        assertNull(strategy.getApkFile());
        assertEquals(false, UpgradeState.INSTANCE.isUpgrading());
    }

    /** The person page's new-version dot shows while the server offers a newer version, and stays hidden when it offers none. */
    @Test
    public void personPageDotShowsOnlyWhenANewerVersionIsOffered() throws Exception {
        // Set before start so that the start's own check gets the code 1 reply.
        noUpdate = true;
        Application app = RuntimeEnvironment.getApplication();
        Activity home = PhoneSignIn.startApp(app);
        // The start's own check ends first (an offered version would hold off later checks).
        for (int i = 0; i < 200 && !requests.stream().anyMatch(r -> r.endsWith("/check4update")); i++) {
            idle(50);
            Thread.sleep(20);
        }
        idle(300);
        // Passing VISIBLE ends the wait early only if the dot appears, so a GONE result means it
        // stayed hidden through the whole wait.
        assertEquals(View.GONE, personPageDot(app, home, View.VISIBLE));
        // The person page's check, made after this, gets the offer.
        noUpdate = false;
        assertEquals(View.VISIBLE, personPageDot(app, home, View.VISIBLE));
    }

    /** An empty reply to the start's check ends that check: the person page's check asks the server again. */
    @Test
    public void anEmptyCheckReplyLetsThePersonPagesCheckAskAgain() throws Exception {
        emptyCheckReply = true;
        Application app = RuntimeEnvironment.getApplication();
        Activity home = PhoneSignIn.startApp(app);
        for (int i = 0; i < 200 && !requests.stream().anyMatch(r -> r.endsWith("/check4update")); i++) {
            idle(50);
            Thread.sleep(20);
        }
        idle(300);
        // Turned off before the person page opens, so a visible dot proves the person page made a
        // second check.
        emptyCheckReply = false;
        assertEquals(View.VISIBLE, personPageDot(app, home, View.VISIBLE));
    }

    /**
     * The version offered at the start, cancelled in its dialog, ends that check: the person page's
     * check asks the server again and offers the version again there.
     */
    @Test
    public void aCancelledOfferLetsThePersonPagesCheckOfferItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = PhoneSignIn.startApp(app);
        // Cancelling must clear the strategy's dialog before the person page can offer the version
        // again.
        offered().getView().findViewById(R.id.popup_upgrade_cancel).performClick();
        idle(300);
        assertNull(AppUpgradeManager.INSTANCE.getStrategy().getDialogFragment());

        personPageDot(app, home, View.VISIBLE);
        UpgradeApkDialog again = offered();
        // The second offer must belong to the person page, not the home screen.
        assertTrue(again.requireActivity() instanceof PersonActivity);
        again.getView().findViewById(R.id.popup_upgrade_cancel).performClick();
        idle(300);
    }

    /** Home's personal icon -> person page; waits for its version check's answer (or [shown]) and gives its dot's visibility. */
    private int personPageDot(Application app, Activity home, int shown) throws InterruptedException {
        // The count taken before the click lets the wait below detect the person page's own check.
        long checks = requests.stream().filter(r -> r.endsWith("/check4update")).count();
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle(300);
        // Robolectric does not launch activities for real: the click only records an intent, and
        // that intent is built into the activity here.
        Activity page = Robolectric.buildActivity(PersonActivity.class, next(app, PersonActivity.class)).setup().get();
        View dot = page.findViewById(R.id.indicator);
        for (int i = 0; i < 200 && requests.stream().filter(r -> r.endsWith("/check4update")).count() == checks; i++) {
            idle(50);
            Thread.sleep(20);
        }
        // Waits up to 50 more rounds for the dot to reach the wanted visibility, then returns
        // whatever it is.
        for (int i = 0; i < 50 && dot.getVisibility() != shown; i++) {
            idle(50);
            Thread.sleep(20);
        }
        return dot.getVisibility();
    }

    /**
     * The remote config fetched at the start (from the loopback server that publess.config.url
     * names) asks for a minimum version above the installed one: the app shows its one-button
     * dialog, whose button exits.
     */
    @Test
    public void aNewerMinimumVersionInTheRemoteConfigShowsTheExitDialog() throws Exception {
        HttpServer config = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The configs value is a JSON string nested in JSON, hence the escaped quotes; its minimum
        // version 99.0.0 is above the installed one.
        config.createContext("/configs/mob", exchange -> reply(exchange, 200,
                "{\"result\":0,\"bssCode\":\"yycampro-base\",\"bssVersion\":1,\"configs\":"
                + "{\"force_update_for_andorid\":\"{\\\"overseaMinVersion\\\":\\\"99.0.0\\\"}\"}}"));
        config.start();
        System.setProperty("publess.config.url", "http://127.0.0.1:" + config.getAddress().getPort() + "/configs/mob");
        try {
            CrashReportTest.startHome();
            DialogFragment dialog = null;
            // Polls the current activity for a fragment tagged OneButtonDialog, because the dialog
            // may appear on whichever activity is in front.
            for (int i = 0; i < 200 && dialog == null; i++) {
                idle(50);
                Thread.sleep(20);
                Activity current = ActivityTracker.currentActivity;
                if (current instanceof FragmentActivity) {
                    dialog = (DialogFragment) ((FragmentActivity) current).getSupportFragmentManager()
                            .findFragmentByTag("OneButtonDialog");
                }
            }
            assertNotNull("no force-update dialog", dialog);
            idle(50);
            assertEquals("服务器数据异常", ((TextView) dialog.getView().findViewById(R.id.tvContent)).getText().toString());
            assertEquals("退出", ((TextView) dialog.getView().findViewById(R.id.tvConfirm)).getText().toString());
        } finally {
            // Cleared in finally, so a failed assertion does not leave the property pointing at a
            // stopped server.
            System.clearProperty("publess.config.url");
            config.stop(0);
        }
    }

    /** The check's timestamp is on the 24-hour clock: 3 May 2024, 15:04:05 is 20240503150405. */
    @Test
    public void theCheckTimestampIsOnThe24HourClock() {
        // Calendar.MAY is used because GregorianCalendar months start at 0; hour 15 must format as
        // 15, where a 12-hour pattern would give 03.
        Date afternoon = new GregorianCalendar(2024, Calendar.MAY, 3, 15, 4, 5).getTime();
        assertEquals("20240503150405", SignUtils.getDateFormat().format(afternoon));
    }

    private static String text(UpgradeApkDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** Android hands the app the binder of its own download service when it binds it: here too. */
    private static void bindDownloadService(Application app) {
        // The service is created through Robolectric, and its inner binder is made from that
        // instance with service.new.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.new ServiceBinder());
    }

    /** Waits for the app's update dialog that the check at start shows. */
    private static UpgradeApkDialog offered() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            UpgradeApkDialog dialog = AppUpgradeManager.INSTANCE.getStrategy().getDialogFragment();
            // The view is required as well, because callers read texts from it and click its
            // buttons.
            if (dialog != null && dialog.getView() != null) return dialog;
            idle(50);
            Thread.sleep(20);
        }
        throw new AssertionError("no update offered");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // For the empty check reply the length is 0, which makes this server send a chunked
        // response with no data.
        exchange.sendResponseHeaders(code, b.length);
        exchange.getResponseBody().write(b);
        exchange.close();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Two lowercase hex digits per byte give the 32-character digest placed in the offer.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Intent next(Application app, Class<?> type) {
        Intent next;
        do {
            // Each call removes one recorded intent, so intents for other activities are skipped
            // and dropped; the assertion fails if none is left for the wanted type.
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())));
        assertNotNull(type.getSimpleName() + " not opened", next);
        return next;
    }

    private static void idle(long ms) {
        // Runs the paused main looper's tasks that fall due within ms of looper time; real time
        // does not pass, hence the sleeps beside each call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
