/*
 * Shows one of four screen-recording phases by showing or hiding the size widget, title and
 * subtitle and swapping their texts according to the integer state. Callers set state and then
 * call updateViews; onViewCreated applies the current state once the view exists.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.yy.yycampro.home.databinding.FragmentScreenRecordBinding
import com.yy.yycampro.home.R

class ScreenRecordFragment :
    BindingFragment<FragmentScreenRecordBinding>(R.layout.fragment_screen_record) {

    /**
     * Phase read by updateViews: 1 shows the preview title, 2 the prepare title and label, 3 only
     * reveals the size widget, and 4 the permission-rejected title. Any other value changes
     * nothing.
     */
    @JvmField
    var state = 1

    /**
     * Every access goes through the nullable binding, so when binding is null each step is skipped
     * without error.
     */
    fun updateViews() {
        when (state) {
            1 -> {
                binding?.sizeWidget?.isVisible = true
                binding?.titleText?.isVisible = true
                binding?.titleText?.setText(R.string.screen_record_preview_title)
                binding?.subtitleText?.isInvisible = true
            }

            2 -> {
                binding?.titleText?.isVisible = true
                binding?.subtitleText?.isVisible = true
                binding?.titleText?.setText(R.string.screen_record_prepare_title)
                binding?.subtitleText?.setText(R.string.screen_record_prepare_label)
                binding?.sizeWidget?.isInvisible = true
            }

            // State 3 leaves the title and subtitle as the previous state set them.
            3 -> {
                binding?.sizeWidget?.isVisible = true
            }

            4 -> {
                binding?.sizeWidget?.isInvisible = true
                binding?.titleText?.isVisible = true
                binding?.titleText?.setText(R.string.screen_record_permission_rejected)
                binding?.subtitleText?.isInvisible = true
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateViews()
    }

    companion object
}
