/*
 * Bridges the Alipay OpenAuthTask callback to RevenueAlipaySignImpl.handleSignResult, passing the
 * stored sign implementation and result callback along with the callback's code, message and
 * bundle. The bundle and message change places between the two signatures.
 */
package unnamed;

import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.yy.mobile.framework.revenue.alipay.RevenueAlipaySignImpl;

public final class AlipayAuthCallback implements OpenAuthTask.a {
    public final RevenueAlipaySignImpl signImpl;
    public final SignResultCallback callback;

    public AlipayAuthCallback(RevenueAlipaySignImpl revenueAlipaySignImpl, SignResultCallback signResultCallback) {
        this.signImpl = revenueAlipaySignImpl;
        this.callback = signResultCallback;
    }

    @Override
    public final void a(int code, Bundle bundle, String message) {
        RevenueAlipaySignImpl.handleSignResult(this.signImpl, this.callback, code, message, bundle);
    }
}
