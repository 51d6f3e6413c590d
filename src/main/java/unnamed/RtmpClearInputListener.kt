/*
 * Clear icons of the stream settings form: kind 0 empties the server address, kind 1 the SRT key.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.databinding.FragmentRtmpSettingBinding

class RtmpClearInputListener(private val binding: FragmentRtmpSettingBinding, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val input = if (kind == 0) binding.nameInput else binding.advancedInput
        input.setText("")
    }
}
