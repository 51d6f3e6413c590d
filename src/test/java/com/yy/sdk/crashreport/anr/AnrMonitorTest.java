/*
 * Exercises the ANR watchdogs. AnrMonitor.openAnrLooper puts a CustomPrinter on the main looper,
 * and the test feeds it the begin and end lines that a looper prints around each message; reports
 * arrive through a callback that collects the reason. A report appears only while ActivityHistory
 * counts an activity as started, so the After hook stops one to leave the next test in the
 * background. The second test checks that creating an IdleHandlerMonitor does not lose idle
 * handlers queued before it.
 */
package com.yy.sdk.crashreport.anr;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yy.sdk.crashreport.ActivityHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The main-looper watchdog: a message that runs past the threshold is reported while the app is in the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnrMonitorTest {
    /**
     * The watchdog calls back from its own thread, so this list takes writes from there while the
     * test thread reads it.
     */
    private final List<String> reasons = new CopyOnWriteArrayList<>();

    @After
    public void background() {
        ActivityHistory.INSTANCE.onActivityStopped(null);
    }

    private void dispatch(CustomPrinter printer, long busyMillis) throws InterruptedException {
        printer.println(">>>>> Dispatching to Handler (main) {1} busy: 0");
        SystemClock.sleep(busyMillis);
        Thread.sleep(300); // the watchdog runs on its own thread
        printer.println("<<<<< Finished to Handler (main) {1} busy");
    }

    @Test
    public void theMainLoopersWatchdogReportsAMessageBlockingPastTheThresholdInTheForegroundOnly() throws Exception {
        AnrMonitor.openAnrLooper(100, (start, end, threadStart, threadEnd, reason) -> reasons.add(reason));
        // openAnrLooper replaced the looper's logging printer; the test reads it back to drive it
        // by hand.
        CustomPrinter printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");

        dispatch(printer, 20);
        ActivityHistory.INSTANCE.onActivityStarted(null);
        // 20 ms stays under the 100 ms threshold, whether the app is in the foreground or not.
        dispatch(printer, 20);
        assertTrue("short messages are no block", reasons.isEmpty());

        // 400 ms exceeds 100 ms while an activity is started, giving one report whose reason is
        // the dispatch line.
        dispatch(printer, 400);
        assertEquals(1, reasons.size());
        assertTrue(reasons.get(0).startsWith(">>>>> Dispatching"));

        ActivityHistory.INSTANCE.onActivityStopped(null);
        dispatch(printer, 400);
        assertEquals("nothing is reported from the background", 1, reasons.size());
    }

    @Test
    public void anIdleHandlerAddedBeforeTheIdleHandlerMonitorStillRuns() {
        AtomicBoolean ran = new AtomicBoolean();
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            ran.set(true);
            return false;
        });
        new IdleHandlerMonitor(2000, info -> { });
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the idle handler added before the monitor never ran", ran.get());
    }
}
