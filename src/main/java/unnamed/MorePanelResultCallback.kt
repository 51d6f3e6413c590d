/*
 * Handles activity results for the more-panel fragment, branching on the request code it was
 * created with. Code 0 is the overlay flow: the ActivityResult is only cast, and the grant is read
 * from Settings.canDrawOverlays. Any other code expects a map from permission name to granted flag
 * and checks notifications. Each success path ends in showRecordingPanel, and each denial reports
 * the same statistics event with sit_ste set to 0.
 */
package unnamed

import android.Manifest
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.ui.bottom.MorePanelFragment
import tv.athena.klog.api.KLog
import java.util.HashMap

class MorePanelResultCallback(
    private val fragment: MorePanelFragment,
    private val requestCode: Int
) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (requestCode) {
            0 -> {
                // 权限检测
                val castResult = result as ActivityResult
                // Without a context the result is dropped, with no logging or reporting.
                fragment.context?.let {
                    if (Settings.canDrawOverlays(it)) {
                        val tag = MorePanelFragment.TAG
                        KLog.i(tag, "悬浮窗权限申请成功")
                        val lstActivity = fragment.activity
                        if (lstActivity is HomeActivity) {
                            // The panel opens only after the HomeActivity host also grants audio
                            // permission; with any other activity nothing happens.
                            lstActivity.checkAudioPermissions("screenLive") { granted ->
                                if (granted) {
                                    fragment.showRecordingPanel()
                                }
                            }
                        }
                    } else {
                        val tag = MorePanelFragment.TAG
                        KLog.w(tag, "用户拒绝悬浮窗权限")
                        val data = HashMap<String, String>()
                        data["sit_ste"] = "0"
                        StatisticsReporter2.reportEvent("60142369", data)
                    }
                }
            }
            else -> {
                // 通知权限检测结果
                @Suppress("UNCHECKED_CAST")
                val permissions = result as Map<String, Boolean>
                // The floating card is removed whatever the notification outcome.
                fragment.removeFloatingCard()
                // Comparing with true treats a missing entry as a denial.
                if (permissions[Manifest.permission.POST_NOTIFICATIONS] == true) {
                    val tag = MorePanelFragment.TAG
                    KLog.i(tag, "通知权限通过，跳转录屏界面")
                    fragment.showRecordingPanel()
                } else {
                    val tag = MorePanelFragment.TAG
                    KLog.w(tag, "通知权限被拒绝")

                    val data = HashMap<String, String>()
                    data["sit_ste"] = "0"
                    StatisticsReporter2.reportEvent("60142369", data)

                    // After a denial, a two-button dialog appears whose first action still opens
                    // the recording panel, while the other action does nothing.
                    DialogHelper.showTwoButtonDialog(
                        fragment.parentFragmentManager,
                        fragment.getString(2131886705),
                        fragment.getString(2131886336),
                        false,
                        fragment.getString(2131886705),
                        fragment.getString(2131886772),
                        { fragment.showRecordingPanel() },
                        {}
                    )
                }
            }
        }
    }
}
