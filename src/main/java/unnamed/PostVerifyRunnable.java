/*
 * Delayed task that hands a stored order id to the static H5PayManager.verifyOrder along with the
 * manager. When the id is null or empty it logs an error instead.
 */
package unnamed;

import android.text.TextUtils;

class PostVerifyRunnable implements Runnable {

    public final H5PayManager payManager;

    public final String verifyOrderId;
    public PostVerifyRunnable(H5PayManager payManager, String verifyOrderId) {
        this.payManager = payManager;
        this.verifyOrderId = verifyOrderId;
    }

    @Override
    public final void run() {
        String str = this.verifyOrderId;
        // TextUtils.isEmpty treats null and "" alike, so neither reaches verifyOrder.
        if (!TextUtils.isEmpty(str)) {
            H5PayManager.verifyOrder(this.payManager, str);
        } else {
            Logger4.error("H5PayManager", "postDelayed error newVerifyOrderId null");
        }
    }
}
