/*
 * Shows a layout whose container holds rows of radio buttons. Once the view exists, it colours
 * each button by its checked state. It then gives every button its own
 * CheckedChangeDispatcher, built from this fragment and 3.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.view.children
import com.yy.yycampro.home.databinding.HomeFragmentMoreLensSelBinding
import com.yy.yycampro.home.R

class HomeLensSelectFragment :
    BaseViewBindingDialogFragment<HomeFragmentMoreLensSelBinding>() {

    class EmptyHolder

    /**
     * Passing false leaves attaching the view to the fragment framework; container only supplies
     * layout parameters.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): HomeFragmentMoreLensSelBinding =
        HomeFragmentMoreLensSelBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns before touching any view when binding is null.
        val binding = binding ?: return
        // 初始化选中效果
        binding.lensContainer.children.forEach {
            (it as LinearLayout).children.forEach { view ->
                (view as? RadioButton)?.apply {
                    // Checked buttons get color_F2F2F2 and the rest get color_999999, so the
                    // starting colours match the layout's initial checks.
                    if (isChecked) {
                        setTextColor(this@HomeLensSelectFragment.resources.getColor(R.color.color_F2F2F2, null))
                    } else {
                        setTextColor(this@HomeLensSelectFragment.resources.getColor(R.color.color_999999, null))
                    }
                } ?: run {
                    (view as? RadioButton)?.apply {
                        setTextColor(this@HomeLensSelectFragment.resources.getColor(R.color.color_999999, null))
                    }
                }

            }
        }
        // Runs after the colour pass, so the listeners are attached only once the initial colours
        // are set.
        binding.run {
            lensContainer.children.forEach {
                (it as LinearLayout).children.forEach { view ->
                    (view as? RadioButton)?.setOnCheckedChangeListener(
                        CheckedChangeDispatcher(this@HomeLensSelectFragment, 3)
                    )
                }
            }
        }
    }
}
