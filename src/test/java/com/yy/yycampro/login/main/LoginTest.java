package com.yy.yycampro.login.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.udbauth.AuthJNI;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.baselib.utils.publessconfig.LoginCountryCode;
import com.yy.yycampro.baselib.utils.publessconfig.LoginCountryCodeConfig;
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;

/**
 * Sign-in by phone: the signed-out user's scan-login entry on the person page (opened from the home
 * screen's personal icon) opens the login screen; asking for the verify code goes through the app's
 * login service to the sign-in protocol, whose stand-in answers that the service is not available.
 * The area-code picker sets the prefix and the number lengths; the third-party buttons run through
 * the WeChat, QQ and Baidu pass stand-ins (none installed or available) after the privacy consent.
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
        List<String> requests = AuthJNI.requests();
        JSONObject sms = new JSONObject(requests.get(requests.size() - 1)).getJSONObject("send_sms");
        assertEquals("008613800138000", sms.getString("user"));
        assertEquals(AuthJNI.NOT_AVAILABLE, waitForToast());
        assertNull("verify-code screen opened without a sent code", started(app, VerifyCodeActivity.class));
    }

    /**
     * The picker lists the area codes of the remote config; picking +852 shows it on the screen, makes
     * an 11-digit number wrong and sends an 8-digit one to the sign-in service with the 00852 prefix.
     */
    @Test
    public void pickedAreaCodePrefixesTheNumberSentToTheSignInService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login_country_code section as the config service delivers it (kept across fetches).
        PublessConfigUtils.INSTANCE.getLoginCountryCodeFlow().setValue(new LoginCountryCodeConfig(Arrays.asList(
                new LoginCountryCode("+86", "中国大陆", "0086", Arrays.asList(11)),
                new LoginCountryCode("+852", "中国香港", "00852", Arrays.asList(8, 0)))));
        LoginActivity login = openLoginScreen(app);
        login.getBinding().imgCheckbox.performClick();

        login.getBinding().tvServer.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("area-code picker not shown", picker);
        ViewGroup rows = picker.findViewById(R.id.area_code_list);
        assertEquals(2, rows.getChildCount());
        View hongKong = rows.getChildAt(1);
        assertEquals("中国香港", ((TextView) hongKong.findViewById(R.id.area_name_text)).getText().toString());
        hongKong.performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals("+852", login.getBinding().tvServer.getText().toString());

        int sent = AuthJNI.requests().size();
        login.getBinding().edtPhone.setText("13800138000");
        login.getBinding().imgLogin.performClick();
        assertEquals(app.getString(R.string.input_phone_error), waitForToast());
        assertEquals("nothing may be sent for a wrong number", sent, AuthJNI.requests().size());

        ShadowToast.reset();
        login.getBinding().edtPhone.setText("61234567");
        login.getBinding().imgLogin.performClick();
        List<String> requests = AuthJNI.requests();
        assertEquals(sent + 1, requests.size());
        JSONObject sms = new JSONObject(requests.get(sent)).getJSONObject("send_sms");
        assertEquals("0085261234567", sms.getString("user"));
        assertEquals(AuthJNI.NOT_AVAILABLE, waitForToast());
        assertNull("verify-code screen opened without a sent code", started(app, VerifyCodeActivity.class));
    }

    /**
     * Without the agreement ticked, a third-party button first shows the privacy dialog; agreeing
     * ticks the box and goes on. WeChat and QQ are not installed (each says so); the Baidu pass
     * one-tap answers unavailable, so no carrier one-tap account is offered and the phone entry
     * stays; the YY button opens the YY account screen. Each button stores its login type.
     */
    @Test
    public void thirdPartyButtonsRunTheirSignInAndShowTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);

        login.getBinding().imgOpenEye.performClick();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog not shown", privacy);
        assertNull("WeChat started before the agreement", ShadowToast.getLatestToast());
        privacy.getWindow().getDecorView().findViewById(com.yy.yycampro.R.id.btn_positive).performClick();
        assertTrue(login.getAgreed());
        assertEquals(app.getString(R.string.wechat_not_installed), waitForToast());
        assertEquals("wechat", loginType());

        ShadowToast.reset();
        login.getBinding().imgBtnHelp.performClick();
        assertEquals(app.getString(R.string.qq_not_installed), waitForToast());
        assertEquals("qq", loginType());

        ShadowToast.reset();
        login.getBinding().imgClose.performClick();
        idle();
        assertEquals("baidu", loginType());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, login.getBinding().oneKeyPanel.getVisibility());
        assertEquals(View.VISIBLE, login.getBinding().phonePanel.getVisibility());
        assertEquals(app.getString(R.string.phone_login), login.getBinding().imgLogin.getText().toString());

        login.getBinding().imgPlaceholder.performClick();
        idle();
        assertEquals("yy", loginType());
        assertNotNull("YY account screen not opened", started(app, YYLoginActivity.class));
        assertFalse(login.isFinishing());
    }

    private static String loginType() {
        return CommonPrefs.getPrefs().getString("sp_key_logintypeutils_logintype", null);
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

    /** The answer comes from the stand-in's thread; waits for it up to 10 s (a loaded machine is slow). */
    private static String waitForToast() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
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
