/*
 * The environment choice of the debug lab: the position of the checked button (0 production, then
 * the test environments) is saved through EnvManager and takes effect from the next start.
 */
package unnamed

import android.widget.RadioGroup
import com.yy.yycampro.baselib.utils.env.lab.LabActivity

class EnvRadioListener(val binding: Any, val activity: LabActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        EnvManager.setEnv(group.indexOfChild(group.findViewById(checkedId)))
    }
}
