package com.yy.yycampro.login.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yy.udbauth.AuthJNI;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.login.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.LoginState;

/**
 * Signs in by phone as a person does: the person page's scan-login entry opens the login screen
 * while signed out; the number is sent with the terms ticked, the code screen opens, and the code
 * that the sign-in service sent to the number (it keeps and logs it) is typed on its keypad.
 */
public final class PhoneSignIn {
    private static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};

    private PhoneSignIn() {
    }

    /**
     * The app's start as the tests take it: the privacy agreed through the app's privacy service, the
     * launcher (splash) runs the post-consent start-up, which initialises the login service, and opens
     * the home screen.
     */
    public static Activity startApp(Application app) {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = nextOrNull(app, HomeActivity.class)) != null);
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        idle();
        return homeScreen;
    }

    /** A new process of the app: a new Thunder service (no engine yet), the Application started again. */
    public static void newProcess(Application app) {
        tv.athena.core.axis.AxisCenter.Companion.getServices().remove(IThunderApi.class);
        app.onCreate();
    }

    /** Person page (signed out) -> scan login -> login screen -> number and its code: signed in. */
    public static void fromPersonPage(Application app, Activity personPage) {
        personPage.findViewById(com.yy.yycampro.person.R.id.backButton).performClick();
        idle();
        Intent loginScreen = next(app, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        idle();
        VerifyCodeActivity codeScreen = requestCode(app, login, "13800138000");
        typeCode(codeScreen, AuthJNI.smsCode(login.getPhoneNumber()));
        waitFor(() -> AxisCenter.getService(ILoginService.class).isLogin() && login.isFinishing());
    }

    /** The sign-in SDK reports a successful sign-in (uid 10001), as it does once the user has signed in. */
    public static void reportedBySdk() {
        ILoginService login = AxisCenter.getService(ILoginService.class);
        login.loginSuccess(10001L, "tester");
        waitFor(() -> login.getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
    }

    /** Signs out through the login service (it outlives a test), so that the next test starts signed out. */
    public static void signOut() {
        ILoginService service = AxisCenter.getService(ILoginService.class);
        service.logout();
        waitFor(() -> !service.isLogin());
    }

    /** Ticks the terms, sends the number and opens the code screen that the answer starts. */
    public static VerifyCodeActivity requestCode(Application app, LoginActivity login, String number) {
        if (!login.getAgreed()) {
            login.getBinding().imgCheckbox.performClick();
        }
        login.getBinding().edtPhone.setText(number);
        login.getBinding().imgLogin.performClick();
        Intent[] codeScreen = new Intent[1];
        // An earlier login screen still on the stack opens a code screen for its own number too.
        waitFor(() -> (codeScreen[0] = nextOrNull(app, VerifyCodeActivity.class)) != null
                && login.getPhoneNumber().equals(codeScreen[0].getStringExtra("extra_phone")));
        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class, codeScreen[0]).setup().get();
        idle();
        return screen;
    }

    /** Taps the code's digits on the code screen's keypad. */
    public static void typeCode(VerifyCodeActivity screen, String code) {
        for (char digit : code.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** Answers come from the sign-in service's thread; runs the main looper until done (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in 10 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The next started activity of [type] (earlier others skipped); fails when there is none. */
    public static Intent next(Application app, Class<?> type) {
        Intent next = nextOrNull(app, type);
        assertTrue(type.getSimpleName() + " not opened", next != null);
        return next;
    }

    /** The next started activity of [type] (earlier others skipped), or null. */
    public static Intent nextOrNull(Application app, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())));
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
