/*
 * A Fragment base that creates its view through a ViewBinding type taken from the subclass's
 * generic argument and can rebuild that view when the configuration changes. inflateBinding
 * reflectively calls the binding class's static inflate(LayoutInflater, ViewGroup, Boolean)
 * without attaching, and onCreateView requires it to succeed. onConfigurationChanged2 swaps the
 * old root for a freshly inflated one in the same parent and then calls onOrientationChanged. The
 * binding is cleared in onDestroyView.
 */
package unnamed

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BindingFragment<VB : ViewBinding> constructor
    (
    @LayoutRes val layoutRes: Int,
): BaseFragment() {

    var binding: VB? = null

    fun onConfigurationChanged2(newConfig: Configuration) {
        // Does nothing while detached or before a view exists.
        if (activity == null || view == null) {
            return
        }
        val oldBinding: VB? = binding
        if (oldBinding != null) {
            val parentVG = oldBinding.root.parent as? ViewGroup
            parentVG?.removeView(oldBinding.root)
            binding = null
            val dataBinding: VB = inflateBinding(layoutInflater, parentVG, newConfig.orientation)!!
            binding = dataBinding
            // addView without an index appends the new root after any siblings of the old one.
            parentVG?.addView(dataBinding.root)
            onOrientationChanged(newConfig.orientation)
        }
    }

    /**
     * 带反射的方法实现
     */
    open fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?, orientation: Int): VB? {
        try{
            val superClass = javaClass.genericSuperclass
            // Only the direct superclass is inspected, so a subclass must extend
            // BindingFragment<X> directly; otherwise null is returned.
            if(superClass is ParameterizedType){
                return ((superClass).actualTypeArguments[0] as Class<VB>)
                    .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                    .invoke(null, inflater, group, false) as VB
            }
        }catch (e : Exception){
            e.printStackTrace()
        }
        return null
    }
    open fun onOrientationChanged(toPortrait: Int){

    }

    final override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null result from inflateBinding throws here because of the !!.
        binding = inflateBinding(layoutInflater, viewGroup, resources.configuration.orientation)!!
        return binding?.root ?: inflater.inflate(layoutRes, viewGroup, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
