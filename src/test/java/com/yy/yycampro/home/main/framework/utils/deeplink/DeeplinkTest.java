package com.yy.yycampro.home.main.framework.utils.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.yy.yycampro.baselib.api.home.ITouchService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.baselib.framework.webview.WebViewActivity;
import com.yy.yycampro.baselib.utils.env.lab.LabActivity;
import com.yy.yycampro.home.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.yy.yycampro.TestViews.findText;

import android.app.AlertDialog;
import android.view.View;

import unnamed.AxisCenter;

/**
 * The app's deep links: a VIEW intent with a yycampro:// link resolves to the home screen, which
 * routes the link's action (open_web opens the web page of its url parameter when its host is on
 * the JS bridge list,
 * enter_clean_screen?action=on|off switches the clean screen).
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    private Application app;

    @Before
    public void agreePrivacy() {
        app = RuntimeEnvironment.getApplication();
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
    }

    @Test
    public void openWebLinkOpensThePageOfItsUrl() {
        Intent link = resolve("yycampro://open_web?url=https%3A%2F%2Fportal.example%2Fhelp.html");
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        idle();

        Intent web = nextStarted(WebViewActivity.class);
        assertNotNull("the link opened no web page", web);
        assertEquals("https://portal.example/help.html", web.getStringExtra("intent_url"));
    }

    @Test
    public void openWebLinkToAHostOffTheBridgeListOpensNoPage() {
        Robolectric.buildActivity(HomeActivity.class, resolve("yycampro://open_web?url=https%3A%2F%2Fother.example%2F")).setup();
        idle();
        assertNull(nextStarted(WebViewActivity.class));
    }

    @Test
    public void cleanScreenLinkSwitchesTheRunningHomeScreen() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        ITouchService touch = AxisCenter.getService(ITouchService.class);
        assertFalse(touch.isScreenClean());

        // The home screen is single-task: a link while it runs arrives as a new intent.
        home.newIntent(resolve("yycamerapro://enter_clean_screen?action=on"));
        idle();
        assertTrue(touch.isScreenClean());

        home.newIntent(resolve("yycampro://enter_clean_screen?action=off"));
        idle();
        assertFalse(touch.isScreenClean());

        // Without the on/off parameter the link changes nothing.
        home.newIntent(resolve("yycampro://enter_clean_screen"));
        idle();
        assertFalse(touch.isScreenClean());
    }

    /** The lab (with the debug tools) exists only in debug builds: its link just says so. */
    @Test
    public void labLinkSaysTheLabIsDebugOnly() {
        Robolectric.buildActivity(HomeActivity.class, resolve("yycampro://open_lab")).setup();
        idle();
        assertEquals("实验室仅在 Debug 版本可用", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(WebViewActivity.class));
    }

    /**
     * The lab itself (declared in the manifest) opens from an intent: it shows the environment and
     * its tools; its cache entry opens the official material cache dialog.
     */
    @Test
    public void labOpensFromAnIntentAndShowsItsCacheDialog() throws InterruptedException {
        Intent intent = new Intent(app, LabActivity.class);
        assertNotNull("the manifest declares no lab", app.getPackageManager().resolveActivity(intent, 0));
        LabActivity lab = Robolectric.buildActivity(LabActivity.class, intent).setup().get();
        View root = lab.getWindow().getDecorView();
        assertNotNull(findText(root, "当前环境：生产"));

        findText(root, "官方素材缓存").performClick();
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20); // the cache is listed on a background thread
            idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("the cache dialog did not open", dialog);
        assertEquals("官方素材缓存", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void linkOfAnotherSchemeIsNotRouted() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://open_web?url=https%3A%2F%2Fyycampro.example%2F"));
        assertTrue(app.getPackageManager().queryIntentActivities(link, 0).isEmpty());
        link.setClass(app, HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        idle();
        assertNull(nextStarted(WebViewActivity.class));
    }

    /** The activity that the system would start for a VIEW intent of this link. */
    private Intent resolve(String uri) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity handles " + uri, target);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
        return link.setClassName(app, target.activityInfo.name);
    }

    private Intent nextStarted(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
