/*
 * Taps on the lab screen that need only its views. With the activity (the test environment's
 * button) it saves the typed ap/lbs addresses as the live test environment (EnvManager reads
 * "sp_hydra_env") and restarts the app. By kind otherwise: 0 shows or hides the saved PC list;
 * 1 to 5 show or hide the part of the screen that LabActivity hides at the start (the test
 * environment's caption, its two panels and button, the lab's content).
 */
package unnamed

import android.view.View
import com.google.gson.Gson
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.utils.env.lab.LabActivity

class LabClickListener private constructor(
    private val binding: ActivityLabBinding,
    private val activity: LabActivity?,
    private val kind: Int
) : View.OnClickListener {

    constructor(binding: ActivityLabBinding, activity: LabActivity) : this(binding, activity, -1)

    constructor(binding: ActivityLabBinding, kind: Int) : this(binding, null, kind)

    override fun onClick(v: View) {
        if (activity != null) {
            val env = HydraEnv(
                binding.etMobile.text.toString().trim(),
                binding.etAddress.text.toString().trim().toIntOrNull() ?: 0,
                binding.etName.text.toString().trim(),
                binding.etEmail.text.toString().trim().toIntOrNull() ?: 0
            )
            CommonPrefs.instance.putString("sp_hydra_env", Gson().toJson(env))
            activity.restartApp()
            return
        }
        val section = when (kind) {
            0 -> binding.thirdText
            1 -> binding.tvBatteryStatus
            2 -> binding.llParseLeft
            3 -> binding.llParseRight
            4 -> binding.btnCheckAudio
            else -> binding.content
        }
        section.visibility = if (section.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
