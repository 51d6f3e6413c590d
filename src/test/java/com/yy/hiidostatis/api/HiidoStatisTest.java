package com.yy.hiidostatis.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.yy.hiidostatis.defs.handler.MetricsHandler;
import com.yy.sdk.crashreport.CrashReportTest;
import com.yy.sdk.crashreport.ReportUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.MetricsReportUtils;

/** The analytics SDK as the app's start uses it: metrics opened after the consent, the device id. */
@RunWith(RobolectricTestRunner.class)
public class HiidoStatisTest {

    /**
     * After the consent the app opens its metrics on the analytics SDK and reports the session
     * start; the device id the SDK made is the one the crash report carries.
     */
    @Test
    public void sessionStartReachesTheAnalyticsMetrics() {
        Application app = CrashReportTest.startHome();

        MetricsHandler metrics = MetricsReportUtils.metricsHandler;
        assertNotNull("metrics not opened after consent", metrics);
        assertEquals("2.5.1_1731", metrics.getVer());
        MetricsHandler.Report start = null;
        List<MetricsHandler.Report> reports = metrics.getReports();
        for (MetricsHandler.Report r : reports) {
            if (r.uri.endsWith("/apps/session/start")) start = r;
        }
        assertNotNull("session start not reported: " + reports.size(), start);
        assertEquals("DEFAULT_METRICS", start.worker);
        assertEquals(50593, start.scode);
        assertEquals("0", start.code);
        assertEquals("2.5.1", start.extra.get("appVersion"));
        assertEquals("1731", start.extra.get("appBuild"));
        assertEquals("0", start.extra.get("uid"));

        String hdid = HiidoSDK.instance().getHdidSync(app);
        assertEquals(32, hdid.length());
        assertEquals(hdid, ReportUtils.getGUid());
        assertEquals(hdid, app.getSharedPreferences("hdid_store", 0).getString("hdid", null));
    }

}
