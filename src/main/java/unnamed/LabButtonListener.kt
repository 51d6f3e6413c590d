/*
 * The lab screen's buttons that act through the activity: kind 0 opens the official material cache
 * dialog (sizes, and clearing what the resource library no longer uses), kind 1 restarts the app,
 * kind 2 reads the saved PC list again into its text. Built with the binding first, it reads the
 * PC list too.
 */
package unnamed

import android.view.View
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.utils.env.lab.LabActivity
import org.json.JSONArray

class LabButtonListener(
    private val activity: LabActivity,
    private val binding: ActivityLabBinding,
    private val kind: Int
) : View.OnClickListener {

    constructor(binding: ActivityLabBinding, activity: LabActivity) : this(activity, binding, 2)

    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.showOfficialCacheDialog()
            1 -> activity.restartApp()
            else -> {
                val raw = CommonPrefs.getInstance()?.prefs?.getString("lab_test_pc_list", null) ?: "[]"
                binding.thirdText.text = activity.formatPcList(JSONArray(raw))
            }
        }
    }
}
