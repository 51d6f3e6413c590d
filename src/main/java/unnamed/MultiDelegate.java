/*
 * Holds two values, target and argument, fixed when it is built, and hands them to the callback it
 * is built for: as a HiidoSDK device id receiver, target is the upgrade strategy and argument the
 * Activity.
 */
package unnamed;

import android.app.Activity;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;

public final class MultiDelegate implements HiidoSDK.HdidReceiver {
    public final int targetKind;
    public final Object target;
    public final Object argument;

    public MultiDelegate(int targetKind, Object target, Object argument) {
        this.targetKind = targetKind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * When the device id arrives, a RenderTask built with the strategy, the id, the Activity and 7
     * is handed to YYTaskExecutor.execute rather than run inside this callback.
     */
    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) target;
        Activity activity = (Activity) argument;
        String downloadDir = DefaultUpgradeStrategy.downloadDir;
        YYTaskExecutor.execute(new RenderTask(defaultUpgradeStrategy, 7, hdid, activity));
    }
}
