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
import com.yy.yycampro.person.main.appupdate.UpgradeStrategy;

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
     * When the device id arrives it becomes the strategy's update version (as the hdid path of
     * AppUpgradeManager.checkNewVersion does) and the automatic home-screen check runs on
     * YYTaskExecutor, the same call PersonServiceImpl makes when a version is already known. (The
     * decompiled code handed the same values to a RenderTask of kind 7, which exists nowhere.)
     */
    @Override
    public void onHdidReceived(String hdid) {
        DefaultUpgradeStrategy defaultUpgradeStrategy = (DefaultUpgradeStrategy) target;
        Activity activity = (Activity) argument;
        YYTaskExecutor.execute(() -> {
            defaultUpgradeStrategy.setUpdateVersion(hdid);
            defaultUpgradeStrategy.realCheckNormalUpgrade(hdid, activity,
                    UpgradeStrategy.CheckUpdateType.Auto.getValue(), UpgradeStrategy.CheckSource.HOME);
        });
    }
}
