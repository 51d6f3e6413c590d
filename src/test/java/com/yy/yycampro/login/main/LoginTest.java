package com.yy.yycampro.login.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.AuthSDK;
import com.yy.yycampro.TestViews;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.LoginState;

/**
 * Sign-in from the login screen, which the signed-out user's scan-login entry on the person page
 * (opened from the home screen's personal icon) opens. The number goes through the app's login
 * service to the sign-in protocol, whose stand-in "sends" a code (it keeps it); the code typed on
 * the code screen signs in, a wrong one is refused; a YY account signs in with its password. The
 * area-code picker lists the remote config's area codes (a loopback config server here) and sets
 * the prefix and the number lengths; the third-party buttons run through the WeChat, QQ and Baidu
 * pass stand-ins (none installed or available) after the privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<LoginActivity> loginScreen;
    private HttpServer configServer;

    /**
     * With the terms agreed, a number of the wrong length is refused on the screen before anything is
     * sent; the corrected number is sent, the code screen opens, and the code sent to the number
     * signs in: the login service has the signed-in uid, and the code and login screens close.
     */
    @Test
    public void numberAndTheCodeSentToItSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        login.getBinding().imgCheckbox.performClick();

        login.getBinding().edtPhone.setText("1380013800");
        login.getBinding().imgLogin.performClick();
        assertEquals(app.getString(R.string.input_phone_error), waitForToast());
        assertEquals("", login.getPhoneNumber());
        assertNull("a request was sent", login.getLoginReceiver());

        VerifyCodeActivity codeScreen = PhoneSignIn.requestCode(app, login, "13800138000");
        assertEquals("008613800138000", lastRequest("send_sms").getString("user"));
        String code = AuthJNI.smsCode("008613800138000");
        assertNotNull("no code sent to the number", code);
        ShadowToast.reset();
        PhoneSignIn.typeCode(codeScreen, code);

        ILoginService service = AxisCenter.getService(ILoginService.class);
        PhoneSignIn.waitFor(() -> service.isLogin() && codeScreen.isFinishing() && login.isFinishing());
        assertEquals(code, lastRequest("sms_reglogin").getString("sms_code"));
        assertEquals(AuthSDK.getRealUid(), service.getUid());
        assertTrue(service.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.lgn_login_success)));
        assertNull("the code was not used up", AuthJNI.smsCode("008613800138000"));
    }

    /** A code other than the one sent is refused: the code screen says so and nobody is signed in. */
    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        VerifyCodeActivity codeScreen = PhoneSignIn.requestCode(app, login, "13800138000");
        String code = AuthJNI.smsCode("008613800138000");
        StringBuilder wrong = new StringBuilder();
        for (char digit : code.toCharArray()) {
            wrong.append((char) ('0' + (digit - '0' + 1) % 10));
        }

        PhoneSignIn.typeCode(codeScreen, wrong.toString());
        PhoneSignIn.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.verify_code_error)));
        assertEquals(wrong.toString(), lastRequest("sms_reglogin").getString("sms_code"));
        assertFalse(AxisCenter.getService(ILoginService.class).isLogin());
        assertFalse(codeScreen.isFinishing());
        assertEquals("the sent code stays valid", code, AuthJNI.smsCode("008613800138000"));
    }

    /** The code screen's back arrow closes it, back to the login screen, nobody signed in. */
    @Test
    public void theCodeScreensBackReturnsToTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        VerifyCodeActivity codeScreen = PhoneSignIn.requestCode(app, login, "13800138000");
        codeScreen.findViewById(R.id.backView).performClick();
        assertTrue(codeScreen.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(AxisCenter.getService(ILoginService.class).isLogin());
    }

    /** The YY button's account screen: an account and its password sign in (the password sent hashed). */
    @Test
    public void yyAccountAndPasswordSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        login.getBinding().imgCheckbox.performClick();
        login.getBinding().imgPlaceholder.performClick();
        idle();
        YYLoginActivity yy = Robolectric.buildActivity(YYLoginActivity.class, PhoneSignIn.next(app, YYLoginActivity.class)).setup().get();
        idle();

        yy.getBinding().usernameEditText.setText("tester_4711");
        yy.getBinding().passwordEditText.setText("secret-4711");
        yy.getBinding().loginButton.performClick();

        ILoginService service = AxisCenter.getService(ILoginService.class);
        PhoneSignIn.waitFor(() -> service.isLogin() && yy.isFinishing() && login.isFinishing());
        JSONObject request = lastRequest("pwd_login");
        assertEquals("tester_4711", request.getString("user"));
        assertNotEquals("secret-4711", request.getString("password"));
        assertEquals(AuthSDK.getRealUid(), service.getUid());
    }

    /**
     * The picker lists the area codes of the remote config, fetched at the start from the config
     * server that publess.config.url names; picking +81 shows it on the screen, makes an 11-digit
     * number wrong and sends a 10-digit one to the sign-in service with the 0081 prefix.
     */
    @Test
    public void areaCodesFromTheConfigServerPrefixTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> configRequests = new CopyOnWriteArrayList<>();
        configServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        configServer.createContext("/configs/mob", exchange -> {
            configRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = config().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        System.setProperty("publess.config.url",
                "http://127.0.0.1:" + configServer.getAddress().getPort() + "/configs/mob");
        LoginActivity login = openLoginScreen(app);
        PhoneSignIn.waitFor(() -> PublessConfigUtils.INSTANCE.getLoginCountryCodeFlow().getValue() != null);
        assertEquals("yycampro-base", new JSONObject(configRequests.get(0)).getString("bssCode"));
        login.getBinding().imgCheckbox.performClick();

        login.getBinding().tvServer.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("area-code picker not shown", picker);
        ViewGroup rows = picker.findViewById(R.id.area_code_list);
        assertEquals(2, rows.getChildCount());
        View japan = rows.getChildAt(1);
        assertEquals("日本", ((TextView) japan.findViewById(R.id.area_name_text)).getText().toString());
        japan.performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals("+81", login.getBinding().tvServer.getText().toString());

        int sent = AuthJNI.requests().size();
        login.getBinding().edtPhone.setText("13800138000");
        login.getBinding().imgLogin.performClick();
        assertEquals(app.getString(R.string.input_phone_error), waitForToast());
        assertEquals("nothing may be sent for a wrong number", sent, AuthJNI.requests().size());

        VerifyCodeActivity codeScreen = PhoneSignIn.requestCode(app, login, "9087654321");
        assertEquals("00819087654321", lastRequest("send_sms").getString("user"));
        assertTrue(((TextView) codeScreen.findViewById(R.id.verifyCodeHint)).getText().toString()
                .endsWith("+00819087654321"));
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
        assertNotNull("YY account screen not opened", PhoneSignIn.nextOrNull(app, YYLoginActivity.class));
        assertFalse(login.isFinishing());
    }

    /**
     * The back icon, the area code, the agreement box and the third-party buttons show their words at a tappable size;
     * the YY account screen asks for the account and then the password, both above 登录, and its back
     * and show-password icons say so (the eye shows and hides the typed password).
     */
    @Test
    public void signInButtonsAndFieldsShowTheirWords() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = openLoginScreen(app);
        TestViews.assertTappableWithWord(login.getBinding().imgBack, "返回");
        TestViews.assertTappableWithWord(login.getBinding().tvServer, "+86");
        TestViews.assertTappableWithWord(login.getBinding().imgCheckbox, "我已阅读并同意《隐私政策》和《用户服务协议》");
        TestViews.assertTappableWithWord(login.getBinding().imgOpenEye, "微信登录");
        TestViews.assertTappableWithWord(login.getBinding().imgBtnHelp, "QQ 登录");
        TestViews.assertTappableWithWord(login.getBinding().imgClose, "百度登录");
        TestViews.assertTappableWithWord(login.getBinding().imgPlaceholder, "YY 登录");

        login.getBinding().imgCheckbox.performClick();
        login.getBinding().imgPlaceholder.performClick();
        idle();
        YYLoginActivity yy = Robolectric.buildActivity(YYLoginActivity.class, PhoneSignIn.next(app, YYLoginActivity.class)).setup().get();
        idle();
        TextView account = yy.findViewById(R.id.edittext);
        TextView password = yy.findViewById(R.id.edittext2);
        View signIn = yy.findViewById(R.id.img_login);
        assertEquals("请输入YY号", account.getHint().toString());
        assertEquals("请输入密码", password.getHint().toString());
        int[] a = new int[2], p = new int[2], b = new int[2];
        account.getLocationInWindow(a);
        password.getLocationInWindow(p);
        signIn.getLocationInWindow(b);
        assertTrue("fields not above 登录 in order", a[1] < p[1] && p[1] < b[1]);
        View showPassword = yy.findViewById(R.id.activity_yy_login_app_compat_image_view2);
        TestViews.assertTappableWithWord(showPassword, "显示密码");
        // The eye shows the typed password and hides it again.
        password.setText("secret-4711");
        showPassword.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        showPassword.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        View back = yy.findViewById(R.id.activity_yy_login_app_compat_image_view3);
        TestViews.assertTappableWithWord(back, "返回");
        back.performClick();
        assertTrue(yy.isFinishing());
    }

    private static String loginType() {
        return CommonPrefs.getPrefs().getString("sp_key_logintypeutils_logintype", null);
    }

    /** The app's start -> home -> personal icon -> person page -> scan login while signed out -> login screen. */
    private LoginActivity openLoginScreen(Application app) {
        Activity home = PhoneSignIn.startApp(app);
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        Activity person = Robolectric.buildActivity(PersonActivity.class, PhoneSignIn.next(app, PersonActivity.class)).setup().get();
        idle();
        person.findViewById(com.yy.yycampro.person.R.id.backButton).performClick();
        idle();
        loginScreen = Robolectric.buildActivity(LoginActivity.class, PhoneSignIn.next(app, LoginActivity.class)).setup();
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

    /** The last screen closes the way the user leaves it, which ends the sign-in attempt; a signed-in user signs out. */
    @After
    public void closeLoginScreen() {
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy();
            idle();
        }
        if (configServer != null) {
            System.clearProperty("publess.config.url");
            configServer.stop(0);
        }
        PhoneSignIn.signOut();
    }

    /** The config server's answer: its login_country_code section (JSON text) lists two area codes. */
    private static String config() {
        try {
            String countries = new JSONObject().put("countries", new JSONArray()
                    .put(new JSONObject().put("displayCode", "+86").put("name", "中国大陆").put("udbCode", "0086")
                            .put("numberLengths", new JSONArray().put(11)))
                    .put(new JSONObject().put("displayCode", "+81").put("name", "日本").put("udbCode", "0081")
                            .put("numberLengths", new JSONArray().put(10).put(0)))).toString();
            return new JSONObject().put("result", 0).put("bssCode", "yycampro-base").put("bssVersion", 1)
                    .put("configs", new JSONObject().put("login_country_code", countries)).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The section of the last sign-in request that holds it (the request kind's section). */
    private static JSONObject lastRequest(String section) throws Exception {
        List<String> requests = AuthJNI.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            JSONObject request = new JSONObject(requests.get(i));
            if (request.has(section)) {
                return request.getJSONObject(section);
            }
        }
        throw new AssertionError("no " + section + " request");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
