package com.yy.yycampro.login.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yy.udbauth.AuthJNI;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.login.R;
import com.yy.yycampro.person.main.person.PersonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AxisCenter;

/**
 * Sign-in by phone: the signed-out user's scan-login entry on the person page (opened from the home
 * screen's personal icon) opens the login screen; asking for the verify code goes through the app's
 * login service to the sign-in protocol, whose stand-in answers that the service is not available.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<LoginActivity> loginScreen;

    /**
     * With the terms agreed, a number of the wrong length is refused on the screen before anything is
     * sent; the corrected number is sent, and the service's refusal is shown with no code screen.
     */
    @Test
    public void verifyCodeRequestIsSentOnlyForAValidNumberAndTheServiceRefusalIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        login.getBinding().imgCheckbox.performClick();

        login.getBinding().edtPhone.setText("1380013800");
        login.getBinding().imgLogin.performClick();
        assertEquals(app.getString(R.string.input_phone_error), waitForToast());
        assertEquals("", login.getPhoneNumber());
        assertNull("a request was sent", login.getLoginReceiver());

        ShadowToast.reset();
        login.getBinding().edtPhone.setText("13800138000");
        login.getBinding().imgLogin.performClick();
        // The login channel took the request and a listener waits for its answer.
        assertEquals("008613800138000", login.getPhoneNumber());
        assertNotNull(login.getLoginReceiver());
        assertEquals(AuthJNI.NOT_AVAILABLE, waitForToast());
        assertNull("verify-code screen opened without a sent code", started(app, VerifyCodeActivity.class));
    }

    /** Home -> personal icon -> person page -> scan login while signed out -> login screen. */
    private LoginActivity openLoginScreen(Application app) {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent homeIntent = null;
        for (int i = 0; i < 100 && homeIntent == null; i++) {
            idle();
            homeIntent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("home screen not opened", homeIntent);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        idle();
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        Activity person = Robolectric.buildActivity(PersonActivity.class, next(app, PersonActivity.class)).setup().get();
        idle();
        person.findViewById(com.yy.yycampro.person.R.id.backButton).performClick();
        idle();
        loginScreen = Robolectric.buildActivity(LoginActivity.class, next(app, LoginActivity.class)).setup();
        LoginActivity login = loginScreen.get();
        idle();
        ShadowToast.reset();
        return login;
    }

    private static String waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last screen closes the way the user leaves it, which ends the sign-in attempt. */
    @After
    public void closeLoginScreen() {
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy();
            idle();
        }
    }

    private static Intent started(Application app, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())));
        return next;
    }

    private static Intent next(Application app, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())));
        assertNotNull(type.getSimpleName() + " not opened", next);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
