/*
 * A Runnable that finishes the held PayResultActivity each time it runs.
 */
package unnamed;

import com.alipay.sdk.app.PayResultActivity;

public final class ActivityFinisher implements Runnable {

    public final PayResultActivity activity;

    public ActivityFinisher(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
