/*
 * Marks the update as type 1 on updateInfo and saves "1" under UPGRADE_TYPE in preferences.
 */
package com.duowan.appupdatelib

import unnamed.UpdatePreferences

internal class UpgradeTypeRunnable(val task: UpdateTask) : Runnable {
    override fun run() {
        task.updateInfo.upgradetype = 1
        UpdatePreferences.getInstance().putString("UPGRADE_TYPE", 1.toString())
    }
}
