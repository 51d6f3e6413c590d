/*
 * Receives the payment result, stores it on the owner, then wakes one thread waiting on lockObj.
 */
package unnamed;

import com.alipay.sdk.app.APayEntranceActivity;

public class PayResultCallback implements APayEntranceActivity.a
{
    public final PayTask owner;
    public final Object lockObj;

    public PayResultCallback(PayTask owner, Object obj) {
        this.owner = owner;
        this.lockObj = obj;
    }

    @Override
    public final void a(String result) {
        // Written before notify so the woken waiter finds the result already set.
        owner.result = result;

        /* Wake up the caller waiting on the lock */
        synchronized (lockObj) {
            try {
                lockObj.notify();
            } catch (Throwable e) {
                AudioCacheStore.log(owner.tag, "biz", "BSAResultEx", e);
            }
        }
    }
}
