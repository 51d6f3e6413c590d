/*
 * Base dialog fragment that inflates its ViewBinding through the subclass's inflateBinding, puts a
 * window-insets listener on the root view and sets up the window in onStart. binding is non-null
 * only from onCreateView until onDestroyView, where it is cleared so the destroyed view tree is no
 * longer referenced.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialRegionDialog

abstract class BaseViewBindingDialogFragment<VB : ViewBinding> : TaggedDialogFragment() {

    override fun getTheme(): Int = 2131951923

    /**
     * MaterialRegionDialog subclasses opt out of inset handling by default; others may override
     * this.
     */
    open fun shouldHandleInsets(): Boolean = this !is MaterialRegionDialog

    var binding: VB? = null

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    /**
     * Final, so subclasses can supply their view only through inflateBinding.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = inflateBinding(inflater, container)
        binding?.root?.let { ViewCompat.setOnApplyWindowInsetsListener(it, MultiListener(18)) }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupWindow(this, shouldHandleInsets())
    }
}
