/*
 * Implements IPersonService and registers it through the annotation. Upgrade work goes to
 * AppUpgradeManager and its shared strategy. Customer-service red-dot calls go to a
 * CustomerServiceManager owned by this instance. checkForceUpdate refuses to run while an upgrade
 * is in progress or another check is pending. It then either schedules work on YYTaskExecutor when
 * a version is already known, or first asks HiidoSDK for the hdid and continues in the callback.
 */
package com.yy.yycampro.person.impl.person

import android.app.Activity
import android.content.Intent
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.yy.yycampro.baselib.api.person.IPersonService
import com.yy.yycampro.person.main.appupdate.AppUpgradeManager
import com.yy.yycampro.person.main.appupdate.UpgradeStrategy
import com.yy.yycampro.person.main.person.PersonActivity
import com.yy.yycampro.person.main.person.customerservice.CustomerServiceManager
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.MultiDelegate
import unnamed.UpgradeState

@ServiceRegister(serviceInterface = IPersonService::class)
class PersonServiceImpl : IPersonService {
    private val TAG = "PersonServiceImpl"
    private val customerServiceManager = CustomerServiceManager()


    override fun initUpdate() {
        AppUpgradeManager.strategy.apply {
            KLog.i("AppUpgradeMgr", "start init upgrade sdk")
            // Calls initConfig even if the strategy is already set up, unlike the check methods,
            // which test initialized first.
            AppUpgradeManager.strategy.initConfig()
            KLog.i("DefaultUpgradeStrategy", "onCreate")
        }
    }

    override fun openPersonActivity(activity: Activity) {
        activity.startActivity(Intent(activity, PersonActivity::class.java))
    }

    override fun checkForceUpdate(activity: Activity) {
        if (AppUpgradeManager.checkedThisRun) {
            KLog.d("AppUpgradeMgr", "autoCheckForceUpgrade, already check this run time")
            return
        }
        // The flag is set on the first call of the run.
        AppUpgradeManager.checkedThisRun = true
        AppUpgradeManager.strategy.apply {
            // The strategy is set up lazily, so a check can run even if initUpdate was never
            // called.
            if (!initialized) {
                KLog.i("DefaultUpgradeStrategy", "init sdk when checkForceUpgrade")
                initConfig()
            }
            val isUpgrading = UpgradeState.isUpgrading
            KLog.i("DefaultUpgradeStrategy", "checkForceUpgrade isUpgrading:$isUpgrading activity:$activity")
            if (isUpgrading) {
                return
            }
            // 同一时间只允许一次检查
            if (isChecking) {
                KLog.i("DefaultUpgradeStrategy", "checkForceUpgrade skip: check already in flight")
                return
            }
            // Set before either async path starts, so a second call made in the meantime returns
            // at the check above.
            isChecking = true
            // AppUpgradeManager starts updateVersion as empty, so by default the hdid lookup path
            // below is taken.
            if (updateVersion.isNotEmpty()) {
                YYTaskExecutor.execute {
                    realCheckNormalUpgrade(updateVersion, activity, UpgradeStrategy.CheckUpdateType.Auto.value, UpgradeStrategy.CheckSource.HOME)
                }
                return
            }
            HiidoSDK.instance().getHdid(activity, MultiDelegate(18, this, activity))
        }
    }

    override fun aboutUsCheckUpgrade(activity: Activity) {
        AppUpgradeManager.checkNormalUpgrade(activity)
    }

    override fun openGoogle(activity: Activity) {
    }

    override fun queryCustomerServiceRedDot() {
        customerServiceManager.queryCustomerServiceRedDot()
    }

    override fun deleteCustomerServiceRedDot() {
        customerServiceManager.deleteCustomerServiceRedDot()
    }

    /**
     * Returns the manager's StateFlow itself, so callers see each later change to the red-dot
     * state.
     */
    override fun getHasCustomerServiceRedDot(): StateFlow<Boolean> {
        return customerServiceManager.redDotState
    }

}
