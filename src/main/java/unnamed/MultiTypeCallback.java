/*
 * The HiidoSDK device-id receiver of AppUpgradeManager.checkNewVersion: first is the upgrade
 * strategy, second the BaseActivity and target the result Function2; the fields are cast without
 * checking.
 */
package unnamed;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.yycampro.baselib.framework.baseview.BaseActivity;
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy;

import kotlin.jvm.functions.Function2;

public final class MultiTypeCallback implements HiidoSDK.HdidReceiver {
    public final Object first, second, target;
    public final int kind;

    /**
     * Argument order differs from the field order: kind comes second, between first and second.
     */
    public MultiTypeCallback(Object first, int kind, Object second, Object target) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) this.first;
        BaseActivity baseActivity = (BaseActivity) this.second;
        Function2 function2 = (Function2) this.target;
        String downloadDir = DefaultUpgradeStrategy.downloadDir;
        // The strategy, hdid, activity and callback are passed on through a DispatchRunnable of
        // kind 2 posted to the main thread, whatever thread delivered the hdid.
        YYTaskExecutor.postToMainThread(new DispatchRunnable(2, defaultUpgradeStrategy, hdid, baseActivity, function2));
    }
}
