/*
 * Starts the app with the privacy consent given, then lets an exception go uncaught on a worker
 * thread. It reads the single file that appears in the cache's crashreport folder and checks it
 * for the ids, thread name, build numbers and stack trace. HiidoStatisTest calls startHome too, so
 * both tests check what the same start set up.
 */
package com.yy.sdk.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.AxisCenter;

/**
 * The crash report that the app's start (YYCamProApp) sets up catches an uncaught exception and
 * writes it with the ids and build info the app gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** An exception nobody catches, on a worker thread, is written as a crash report. */
    @Test
    public void uncaughtExceptionIsWrittenAsACrashReport() throws Exception {
        // The app's start sets up the crash handler, so it comes before the throwing thread.
        Application app = startHome();
        // The report's guid must equal this analytics device id.
        String hdid = HiidoSDK.instance().getHdidSync(app);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        }, "crash-worker");
        worker.start();
        // Java hands an uncaught exception to the handler on the dying thread itself, so the
        // report is written by the time join returns.
        worker.join();

        // listFiles gives null when the folder was never made, hence the null check before
        // counting.
        File[] reports = new File(app.getCacheDir(), "crashreport").listFiles();
        assertNotNull("no crash report folder", reports);
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.startsWith("appId=YOUR_APP_ID "));
        assertTrue(report, report.contains(" guid=" + hdid + " uid=0"));
        assertTrue(report, report.contains("thread=crash-worker"));
        assertTrue(report, report.contains("version_name=2.5.1"));
        assertTrue(report, report.contains("version_code=1731"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: worker broke"));
        // The throwing lambda lives in this class, so the class name shows up in the written
        // stack.
        assertTrue(report, report.contains("CrashReportTest"));
    }

    /** Starts as the app does with the privacy agreed: the launcher, then the home screen it opens. */
    public static Application startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // With the consent agreed first, the launcher goes on to the next screen without waiting
        // on the consent dialog.
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next;
        // Drains the started-activity queue, skipping intents without a component or for other
        // screens, until it reaches the home screen's intent or null.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(HomeActivity.class.getName())));
        assertNotNull("home screen not opened", next);
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return app;
    }
}
