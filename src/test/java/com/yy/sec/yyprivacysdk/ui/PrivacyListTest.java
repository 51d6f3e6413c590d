package com.yy.sec.yyprivacysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yycampro.person.main.person.PersonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.AxisCenter;

/**
 * The privacy SDK's list page (the user's personal-information and sharing lists) from the person
 * page's privacy-list row. The page is built from the signed-in user's uid and ticket, which the
 * app hands to the SDK at start: signed out, the SDK refuses the row; signed in, it opens the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyListTest {

    /** Signed out, the row reaches the privacy SDK, which answers "not login" and opens no list page. */
    @Test
    public void privacyListRowNeedsASignedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        PersonActivity page = openPersonPage(app);
        assertFalse(AxisCenter.getService(ILoginService.class).isLogin());

        page.getBinding().thirdMenuItem.performClick();
        idle();

        assertTrue("the row did not reach the privacy SDK", ShadowLog.getLogsForTag(PrvControlManager.TAG).stream()
                .anyMatch(log -> "not login".equals(log.msg)));
        assertFalse("list page opened without a signed-in user", PhoneSignIn.nextOrNull(app, DoubleListActivity.class) != null);
    }

    /** Signed in from the UI (phone and code), the row opens the list page with the user's uid and web token. */
    @Test
    public void privacyListOpensForASignedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        PersonActivity page = openPersonPage(app);
        PhoneSignIn.fromPersonPage(app, page);
        ILoginService login = AxisCenter.getService(ILoginService.class);

        page.getBinding().thirdMenuItem.performClick();
        idle();

        Intent list = PhoneSignIn.nextOrNull(app, DoubleListActivity.class);
        assertNotNull("list page not opened for a signed-in user", list);
        assertEquals(String.valueOf(login.getUid()), list.getStringExtra("uid"));
        assertFalse(login.getWebToken().isEmpty());
        assertEquals(login.getWebToken(), list.getStringExtra("verifyToken"));
    }

    /** The login service outlives a test: a signed-in user signs out, so the next test starts signed out. */
    @After
    public void signOut() {
        PhoneSignIn.signOut();
    }

    /** The app's start -> home -> personal icon -> person page. */
    private static PersonActivity openPersonPage(Application app) {
        Activity home = PhoneSignIn.startApp(app);
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        Intent person = PhoneSignIn.nextOrNull(app, PersonActivity.class);
        assertNotNull("person page not opened", person);
        PersonActivity page = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
