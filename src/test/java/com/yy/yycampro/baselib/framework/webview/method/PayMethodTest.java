package com.yy.yycampro.baselib.framework.webview.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The web pages' "requestPay" (the app's purchase entry): a purchase the SDK cannot start is
 * reported to the page once, as a failure carrying the pay kit's reason code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayMethodTest {
    private final List<String> toPage = new ArrayList<>();

    private JSONObject requestPay(Activity activity, String param) throws Exception {
        JSONObject sync = new JSONObject(new PayMethod().requestPay(param, activity, toPage::add, null));
        assertNotEquals("no purchase may start: " + sync, 0, sync.getInt("code"));
        assertEquals("the page hears once", 1, toPage.size());
        JSONObject result = new JSONObject(new JSONObject("{\"r\":" + toPage.remove(0) + "}").getString("r"));
        assertEquals(-1, result.getInt("code"));
        assertEquals("FAIL", result.getJSONObject("data").getString("state"));
        return result.getJSONObject("data");
    }

    @Test
    public void aSignedOutUserIsRefusedAndAGooglePurchaseWithoutProductIdBeforeThat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // the sign-in stand-in never signs in: uid 0 -> "not logged in"
        JSONObject signedOut = requestPay(activity,
                "{\"payType\":\"google\",\"productInfo\":{\"productId\":\"yycam_pro_global_vip_monthly\"}}");
        assertEquals(-700002, signedOut.getInt("sdkCode"));

        // the product check comes first: Google Play needs a product id
        JSONObject noProduct = requestPay(activity, "{\"payType\":\" Google \",\"productInfo\":{}}");
        assertEquals(-700009, noProduct.getInt("sdkCode"));
    }

    /** An order query without an order id is refused, in the reply as in the page's one answer. */
    @Test
    public void anOrderQueryWithoutOrderIdIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject sync = new JSONObject(new PayMethod().queryChargeOrderStatus("{\"orderId\":\"\"}", activity, toPage::add));
        assertEquals(-1, sync.getInt("code"));
        assertEquals("the page hears once", 1, toPage.size());
    }
}
