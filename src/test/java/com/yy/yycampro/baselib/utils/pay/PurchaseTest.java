package com.yy.yycampro.baselib.utils.pay;

import static com.yy.yycampro.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.yy.mobile.js.NewYYJSInterface;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.framework.webview.WebViewFragment;
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yycampro.person.main.person.PersonActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.AxisCenter;
import unnamed.LoginState;
import unnamed.ServerUrls2;

/**
 * A purchase from the app's paywall: home -> more panel -> microphone -> voice effects -> the VIP
 * tag opens the paywall page; the page asks for a purchase through the app's JS bridge ("pay",
 * "requestPay"), which goes through PaySdkManager to the billing SDK. Nothing is ever paid: the
 * page hears one failure for the pay type the user chose.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void anAlipayPurchaseFromThePaywallReachesThePageAsAFailureForThatPayType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the payment app id the app reads from its settings (without one no purchase is tried)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("yycam_pay_app_id", 1).commit();
        HomeActivity home = startHomeSignedIn();

        WebView page = openPaywall(home);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerUrls2.INSTANCE.getInstance().getPaywallUrl() + "?scene=17"));

        // the page's "buy" button: Alipay, the monthly VIP product
        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        assertNotNull("the paywall page has no JS bridge", bridge);
        bridge.invoke("pay", "requestPay",
                "{\"payType\":\"zfb\",\"productInfo\":{\"productId\":\"yycam_pro_vip_monthly\",\"cid\":\"12\"}}",
                "onPayResult");
        idle();

        JSONObject result = pageCallback(page, "onPayResult");
        assertEquals(-1, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("FAIL", data.getString("state"));
        assertEquals("zfb", data.getString("payType"));
        assertEquals("", data.getString("orderId"));
        // the billing SDK's pay kit is never set up here, so the purchase stops before any charge
        assertEquals(-700004, data.getInt("sdkCode"));
        assertEquals(app.getString(R.string.pay_failed) + "(-700004)", result.getString("msg"));
    }

    /**
     * The paywall is the full-screen web dialog: its window fills the screen undimmed. A half
     * window that the page opens sits at the bottom with the dim the page asked for.
     */
    @Test
    public void thePaywallFillsTheScreenAndAHalfWindowFromItsPageSitsAtTheBottom() throws Exception {
        HomeActivity home = startHomeSignedIn();
        WebView page = openPaywall(home);
        WindowManager.LayoutParams paywall = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("VipGuideDialogFragment")).getDialog().getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, paywall.height);
        assertEquals(0f, paywall.dimAmount, 0f);

        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        bridge.invoke("ui", "openHalfWindow", "{\"url\":\"https://localhost/half\",\"dimAmount\":0.3}", "onHalf");
        idle();
        DialogFragment half = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("openHalfWindow");
        assertNotNull("the half window did not open", half);
        WindowManager.LayoutParams window = half.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(0.3f, window.dimAmount, 0.001f);
    }

    /** A log line the paywall page hands the app is checked off the page's thread and answered. */
    @Test
    public void aLogLineFromThePaywallPageThatIsNoJsonIsAnsweredAsInvalid() throws Exception {
        WebView page = openPaywall(startHomeSignedIn());
        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        bridge.invoke("ui", "webViewLog", "not json", "onLog");
        for (int i = 0; i < 300 && !shadowOf(page).getLastLoadedUrl().contains("onLog"); i++) {
            Thread.sleep(10);
            idle();
        }
        JSONObject result = pageCallback(page, "onLog");
        assertEquals(-1, result.getInt("code"));
        assertEquals("invalid json string", result.getString("msg"));
    }

    /** What the page's callback received: the JSON handed to window.GLApiCore.invokeWebMethod. */
    private static JSONObject pageCallback(WebView page, String name) throws Exception {
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue("the page heard nothing: " + js, js.startsWith("javascript:")
                && js.contains("invokeWebMethod('" + name + "',JSON.parse("));
        String quoted = js.substring(js.indexOf("JSON.parse(") + "JSON.parse(".length(), js.lastIndexOf(")}catch"));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** The app's start, signed in from the UI (person page, phone and code), then back on the home screen. */
    private static HomeActivity startHomeSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = (HomeActivity) PhoneSignIn.startApp(app);
        home.findViewById(R.id.iv_avatar_vip1).performClick();
        idle();
        Intent person;
        do {
            person = shadowOf(app).getNextStartedActivity();
        } while (person != null && (person.getComponent() == null
                || !PersonActivity.class.getName().equals(person.getComponent().getClassName())));
        assertNotNull("person page not opened", person);
        PhoneSignIn.fromPersonPage(app, Robolectric.buildActivity(PersonActivity.class, person).setup().get());
        assertTrue(AxisCenter.getService(ILoginService.class).getLoginStateFlow().getValue() instanceof LoginState.LoggedIn);
        // back on the home screen, which resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        idle();
        return home;
    }

    /** The login service outlives a test: the user signs out, so the next test signs in again. */
    @After
    public void signOut() {
        PhoneSignIn.signOut();
    }

    /** More panel -> microphone tile -> voice effects -> the VIP tag: the paywall's web view. */
    private static WebView openPaywall(HomeActivity home) {
        home.findViewById(R.id.avatar_cl3_home_shot).performClick();
        idle();
        Fragment panel = home.getSupportFragmentManager().findFragmentByTag("MorePanelFragment");
        assertNotNull("the more panel did not open", panel);
        View tile = findText(panel.getView(), home.getString(R.string.app_chat_mic));
        assertNotNull("no microphone tile", tile);
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        idle();
        MicSettingsDialog mic = (MicSettingsDialog) home.getSupportFragmentManager().findFragmentByTag("MicSettingsDialog");
        assertNotNull("the microphone settings did not open", mic);
        mic.getBinding().secondLayout.performClick();
        idle();
        VoiceChangerDialog voice = (VoiceChangerDialog) home.getSupportFragmentManager().findFragmentByTag(VoiceChangerDialog.TAG);
        assertNotNull("the voice effects did not open", voice);
        voice.getBinding().frameLayout.performClick();
        idle();
        WebViewFullScreenDialogFragment paywall = (WebViewFullScreenDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("VipGuideDialogFragment");
        assertNotNull("the paywall did not open", paywall);
        WebViewFragment web = (WebViewFragment) paywall.getChildFragmentManager().findFragmentById(R.id.fl_web_view_container);
        assertNotNull("the paywall holds no web page", web);
        return web.getWebView();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
