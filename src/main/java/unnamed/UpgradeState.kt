/*
 * Process-wide upgrade state: an observable LiveData for the UI, and a plain flag whose every
 * write is logged before it is stored.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

object UpgradeState {

    val upgradeStatus = MutableLiveData(false)
    var isUpgrading = false
        set(value) {
            LogUtil.logWithFlag("setIsUpgrading: ", "UpgradeStatus", value)
            field = value
        }
}
