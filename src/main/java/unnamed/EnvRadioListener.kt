/*
 * The lab's environment choice: the first radio button is the production environment, any other
 * the test environment. The choice is saved (EnvManager.setEnv) and the app restarts to use it.
 */
package unnamed

import android.widget.RadioGroup
import com.yy.yycampro.baselib.databinding.ActivityLabBinding
import com.yy.yycampro.baselib.utils.env.lab.LabActivity

class EnvRadioListener(
    private val binding: ActivityLabBinding,
    private val activity: LabActivity
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        EnvManager.setEnv(if (checkedId == binding.rbAlbum.id) 0 else 1)
        activity.restartApp()
    }
}
