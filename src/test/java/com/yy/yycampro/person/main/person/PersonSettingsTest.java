package com.yy.yycampro.person.main.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;
import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.AuthSDK;
import com.yy.yycampro.TestViews;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.baselib.framework.webview.WebViewActivity;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.login.main.LoginActivity;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yycampro.person.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.LoginState;

/**
 * The app's person/settings screens: the home screen's personal icon opens the person page, its
 * permission row opens the permission screen, its name opens the account screen (logout), its menu
 * the about screen, its scan-login entry asks for a sign-in first and opens the scanner for a
 * signed-in user; the language screen stores the chosen language.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingsTest {
    private HttpServer configServer;

    /**
     * Home -> person page -> permissions: a row sends the user to the system app settings and keeps a
     * snapshot of the grants; coming back with the camera permission revoked returns to the home screen.
     */
    @Test
    public void permissionScreenSendsToSystemSettingsAndReturnsHomeWhenCameraRevoked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        installSystemSettings(app);
        Activity personPage = openPersonPage(app);
        personPage.findViewById(R.id.ninthRow).performClick();
        idle();
        Intent permissions = next(app, PermissionManageActivity.class);

        ActivityController<PermissionManageActivity> controller =
                Robolectric.buildActivity(PermissionManageActivity.class, permissions).setup();
        PermissionManageActivity screen = controller.get();
        screen.findViewById(R.id.first_row).performClick();
        idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull("system settings not opened", settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertTrue(CommonPrefs.getPrefs().getBoolean("permission_manage_settings_opened", false));
        assertTrue(CommonPrefs.getPrefs().getBoolean("permission_manage_camera_granted", false));

        controller.pause().stop();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        controller.restart().resume();
        idle();

        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull("home screen not reopened", back);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(false, CommonPrefs.getPrefs().getBoolean("permission_manage_settings_opened", true));
    }

    /** Language screen: picking a language stores it and restarts the app from its launcher. */
    @Test
    public void languageChoiceIsStoredAndTheAppRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        LanguageChangeActivity screen = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
        idle();

        screen.findViewById(R.id.thirdOption).performClick();
        idle();

        assertEquals("ja", CommonPrefs.getPrefs().getString("sp_language", null));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull("app not restarted", relaunch);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                relaunch.getComponent());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /**
     * Signed in from the UI (phone and code), the person page shows the user, and its name opens the
     * account screen, which shows the same user. In the logout dialog "取消" keeps the account; "退出"
     * signs out through the login service and the sign-in SDK, closes the screen and opens the login screen.
     */
    @Test
    public void accountScreenShowsTheSignedInUserAndSignsOutOnlyThroughTheLogoutButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ILoginService login = AxisCenter.getService(ILoginService.class);
        Activity home = PhoneSignIn.startApp(app);
        PhoneSignIn.fromPersonPage(app, openPersonPage(app, home));
        String user = String.valueOf(login.getUid());
        Activity personPage = openPersonPage(app, home);
        assertEquals(user, ((TextView) personPage.findViewById(R.id.nameText)).getText().toString());
        personPage.findViewById(R.id.nameText).performClick();
        idle();
        AccountManageActivity account =
                Robolectric.buildActivity(AccountManageActivity.class, next(app, AccountManageActivity.class)).setup().get();
        idle();
        assertEquals(user, ((TextView) account.findViewById(R.id.secondary_text)).getText().toString());

        logoutDialogButton(account, "取消").performClick();
        idle();
        assertFalse(account.isFinishing());
        assertTrue(login.isLogin());

        logoutDialogButton(account, "退出").performClick();
        // The sign-in is cleared off the main thread, before the screen's 200 ms wait ends.
        for (long end = System.currentTimeMillis() + 10_000; login.isLogin() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertFalse(login.isLogin());
        assertTrue(login.getLoginStateFlow().getValue() instanceof LoginState.LoginTerminal.LogoutOverseas);
        assertEquals(0, AuthSDK.getRealUid());
        PhoneSignIn.waitFor(account::isFinishing);
        assertNotNull("no login screen after the sign-out", next(app, LoginActivity.class));
    }

    /**
     * Signed out on the account screen, then signed in on the login screen that it opens as another
     * user: back on the person page (the account screen's result), the page shows the new user.
     */
    @Test
    public void personPageShowsTheUserWhoSignsInAfterTheAccountScreensLogout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ILoginService login = AxisCenter.getService(ILoginService.class);
        Activity home = PhoneSignIn.startApp(app);
        PhoneSignIn.fromPersonPage(app, openPersonPage(app, home));
        String first = String.valueOf(login.getUid());
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        ActivityController<PersonActivity> page =
                Robolectric.buildActivity(PersonActivity.class, next(app, PersonActivity.class)).setup();
        page.get().findViewById(R.id.nameText).performClick();
        idle();
        Intent accountIntent = next(app, AccountManageActivity.class);
        AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class, accountIntent).setup().get();
        logoutDialogButton(account, "退出").performClick();
        PhoneSignIn.waitFor(account::isFinishing);

        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, next(app, LoginActivity.class)).setup().get();
        idle();
        PhoneSignIn.typeCode(PhoneSignIn.requestCode(app, loginScreen, "13900139000"), AuthJNI.smsCode(loginScreen.getPhoneNumber()));
        PhoneSignIn.waitFor(() -> login.isLogin() && loginScreen.isFinishing());
        shadowOf(page.get()).receiveResult(accountIntent, shadowOf(account).getResultCode(), null);
        idle();

        String second = String.valueOf(login.getUid());
        assertFalse(first.equals(second));
        assertEquals(second, ((TextView) page.get().findViewById(R.id.nameText)).getText().toString());
    }

    /** Person page menu -> about screen with the app version; its first row opens the privacy policy page; its back closes it. */
    @Test
    public void aboutScreenShowsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity personPage = openPersonPage(app);
        // The about entry of the page's menu (fourthMenuItem in the binding).
        personPage.findViewById(R.id.firstRow).performClick();
        idle();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(app, AboutActivity.class)).setup().get();
        idle();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.version_text)).getText().toString());

        about.findViewById(R.id.activity_about_first_row).performClick();
        idle();
        Intent page = next(app, com.yy.yycampro.baselib.framework.webview.WebViewActivity.class);
        assertEquals(unnamed.ServerUrls2.INSTANCE.get().getPrivacyPolicyUrl(), page.getStringExtra("intent_url"));
        View back = about.findViewById(R.id.backView);
        TestViews.assertTappableWithWord(back, "返回");
        back.performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * The person page's help, privacy and third-party sharing rows open their pages; the join-group row's dialog shows
     * the group, and its button copies the group's name.
     */
    @Test
    public void helpPrivacyAndJoinGroupRowsReachTheirPages() {
        Application app = RuntimeEnvironment.getApplication();
        Activity personPage = openPersonPage(app);
        personPage.findViewById(R.id.fifthRow).performClick();
        idle();
        assertEquals(unnamed.ServerUrls2.INSTANCE.get().getHelpsUrl(), next(app, WebViewActivity.class).getStringExtra("intent_url"));
        personPage.findViewById(R.id.tenthRow).performClick();
        idle();
        assertEquals(unnamed.ServerUrls2.INSTANCE.get().getPrivacyPolicyUrl(), next(app, WebViewActivity.class).getStringExtra("intent_url"));
        personPage.findViewById(R.id.thirteenthRow).performClick(); // the third-party sharing list
        idle();
        assertEquals(unnamed.ServerUrls2.INSTANCE.get().getThirdShareListUrl(), next(app, WebViewActivity.class).getStringExtra("intent_url"));

        TestViews.assertTappableWithWord(personPage.findViewById(R.id.sixthRow), "加入用户群");
        personPage.findViewById(R.id.sixthRow).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) personPage)
                .getSupportFragmentManager().findFragmentByTag("OneButtonDialog");
        assertNotNull("the join-group dialog did not open", dialog);
        assertEquals("欢迎加入用户交流群：开播相机官方群",
                ((TextView) dialog.requireView().findViewById(R.id.tvContent)).getText().toString());
        dialog.requireView().findViewById(R.id.tvConfirm).performClick();
        idle();
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("开播相机官方群", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Scan login while signed out opens the login screen instead of the scanner; pressed again while
     * that sign-in is under way, it only says so.
     */
    @Test
    public void scanLoginAsksForASignInFirst() {
        Application app = RuntimeEnvironment.getApplication();
        Activity personPage = openPersonPage(app);
        View scanLogin = personPage.findViewById(R.id.backButton);
        scanLogin.performClick();
        idle();
        assertNotNull(next(app, LoginActivity.class));

        ShadowToast.reset();
        scanLogin.performClick();
        idle();
        assertEquals("正在登录，请稍候", ShadowToast.getTextOfLatestToast());
        Intent scanner;
        do {
            scanner = shadowOf(app).getNextStartedActivity();
        } while (scanner != null && (scanner.getComponent() == null
                || !scanner.getComponent().getClassName().equals(ScanLoginActivity.class.getName())));
        assertNull("scanner opened without a sign-in", scanner);
    }

    /**
     * Signed in from the UI, scan login opens the scanner: its preview is bound to the camera preview
     * service and the decode loop runs; its close button closes it. (The preview gets no camera frames
     * here, so no QR code is read.)
     */
    @Test
    public void scanLoginOpensTheScannerForASignedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity personPage = openPersonPage(app);
        PhoneSignIn.fromPersonPage(app, personPage);

        personPage.findViewById(R.id.backButton).performClick();
        idle();
        ScanLoginActivity scanner =
                Robolectric.buildActivity(ScanLoginActivity.class, next(app, ScanLoginActivity.class)).setup().get();
        idle();
        assertFalse(scanner.isFinishing());
        assertTrue("the scanner's preview is not bound to the camera", scanner.isPreviewAttached());
        assertTrue("the decode loop does not run", scanner.getScanJob() != null && scanner.getScanJob().isActive());
        scanner.getBinding().closeButton.performClick();
        assertTrue("the close button left the scanner open", scanner.isFinishing());
    }

    /** Signed in from the UI, the account recovery row opens its page with the user's web token. */
    @Test
    public void accountRecoveryOpensWithTheSignedInUsersWebToken() {
        Application app = RuntimeEnvironment.getApplication();
        Activity personPage = openPersonPage(app);
        PhoneSignIn.fromPersonPage(app, personPage);
        String token = AxisCenter.getService(ILoginService.class).getWebToken();
        assertFalse(token.isEmpty());

        // the account recovery row (secondMenuItem in the binding)
        personPage.findViewById(R.id.thirdRow).performClick();
        idle();
        String url = next(app, com.yy.yycampro.baselib.framework.webview.WebViewActivity.class).getStringExtra("intent_url");
        assertTrue(url, url.contains("recover_account.do?token=" + token + "&appid="));
    }

    /**
     * The config server's "me" section (publess.config.url, fetched at the start) puts one row per
     * additional link and the customer-service row on the person page; a tapped row opens its page.
     */
    @Test
    public void configuredLinksAndCustomerServiceShowAsRowsThatOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = new JSONObject()
                .put("AdditionLinks", new JSONArray()
                        .put(new JSONObject().put("name", "创作者学院").put("url", "https://links.test/academy"))
                        .put(new JSONObject().put("name", "活动中心").put("url", "https://links.test/events")))
                .put("CustomerService", new JSONObject().put("enable", true).put("override_url", "https://links.test/help"))
                .toString();
        byte[] body = new JSONObject().put("result", 0).put("bssCode", "yycampro-base").put("bssVersion", 1)
                .put("configs", new JSONObject().put("me", me))
                .toString().getBytes(StandardCharsets.UTF_8);
        configServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        configServer.createContext("/configs/mob", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        configServer.start();
        System.setProperty("publess.config.url", "http://127.0.0.1:" + configServer.getAddress().getPort() + "/configs/mob");
        Activity personPage = openPersonPage(app);
        ViewGroup rows = personPage.findViewById(R.id.llContent);
        PhoneSignIn.waitFor(() -> rows.getChildCount() == 3 && TestViews.findText(rows, "联系客服") != null);

        assertNotNull(TestViews.findText(rows.getChildAt(0), "创作者学院"));
        assertNotNull(TestViews.findText(rows.getChildAt(1), "活动中心"));
        assertTrue(rows.getChildAt(1).getHeight() >= 48 * app.getResources().getDisplayMetrics().density);
        assertTrue("the link rows stand side by side", rows.getChildAt(1).getTop() >= rows.getChildAt(0).getBottom());
        rows.getChildAt(1).performClick();
        idle();
        assertEquals("https://links.test/events", next(app, WebViewActivity.class).getStringExtra("intent_url"));
        rows.getChildAt(2).performClick();
        idle();
        assertEquals("https://links.test/help", next(app, WebViewActivity.class).getStringExtra("intent_url"));
    }

    /**
     * The person page's back and scan-login icons and the signed-out name show their words at a
     * tappable size; the account screen's title bar, with its back word, sits above its content.
     */
    @Test
    public void personPageAndAccountScreenControlsShowTheirWords() {
        Application app = RuntimeEnvironment.getApplication();
        Activity personPage = openPersonPage(app);
        TestViews.assertTappableWithWord(personPage.findViewById(R.id.arrowIcon), "返回");
        TestViews.assertTappableWithWord(personPage.findViewById(R.id.backButton), "扫码登录");
        TextView name = personPage.findViewById(R.id.nameText);
        TestViews.assertTappableWithWord(name, name.getText().toString());

        name.performClick();
        idle();
        AccountManageActivity account =
                Robolectric.buildActivity(AccountManageActivity.class, next(app, AccountManageActivity.class)).setup().get();
        idle();
        View back = account.findViewById(com.yy.yycampro.R.id.left_menu_container);
        TestViews.assertTappableWithWord(back, "返回");
        TestViews.assertTappableWithWord(account.findViewById(R.id.primary_text), "退出登录");
        assertTrue("the title bar is below the content",
                account.findViewById(R.id.titleView).getBottom() <= account.findViewById(R.id.primary_text).getTop());
        back.performClick();
        assertTrue(account.isFinishing());
    }

    /** The login service outlives a test: a signed-in user signs out, so the next test starts signed out; the config server stops. */
    @After
    public void signOut() {
        PhoneSignIn.signOut();
        if (configServer != null) {
            System.clearProperty("publess.config.url");
            configServer.stop(0);
        }
    }

    /** The button of the logout dialog (opened by the account screen's logout text) that reads [text]. */
    private static View logoutDialogButton(AccountManageActivity account, String text) {
        account.findViewById(R.id.primary_text).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("TwoButtonDialog");
        assertNotNull("logout dialog not shown", dialog);
        for (int id : new int[] {R.id.tvConfirm, R.id.tvCancel}) {
            TextView button = dialog.requireView().findViewById(id);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no " + text + " button in the logout dialog");
    }

    /** The app's start -> home -> personal icon -> person page. */
    private static Activity openPersonPage(Application app) {
        return openPersonPage(app, PhoneSignIn.startApp(app));
    }

    private static Activity openPersonPage(Application app, Activity home) {
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        Activity personPage = Robolectric.buildActivity(PersonActivity.class, next(app, PersonActivity.class)).setup().get();
        idle();
        return personPage;
    }

    /** The device's settings app, which shows an app's details page. */
    private static void installSystemSettings(Application app) throws Exception {
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        pm.addIntentFilterForActivity(details, filter);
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
