/*
 * A bottom sheet that lists gesture options in a vertical RecyclerView; its title closes it and its
 * subtitle hands the chosen set to the listener and closes it. Through ConfigStore, a caller fills the selected-key set and
 * attaches a ResourceConfigClickHandler. setEnabledKeys mutates the same set in place rather than
 * replacing it, so the adapter keeps working with the instance it received when the view was
 * created.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yy.yycampro.home.databinding.FragmentGestureConfigBinding

class GestureConfigBottomSheet : BottomSheetDialogFragment(), ConfigStore {
    @JvmField
    var binding: FragmentGestureConfigBinding? = null
    @JvmField
    val selectedGestures = LinkedHashSet<String>()
    @JvmField
    var listener: ResourceConfigClickHandler? = null
    
    override fun setEnabledKeys(keys: Set<String>) {
        selectedGestures.clear()
        selectedGestures.addAll(keys)
    }
    
    override fun bindListener(listener: ResourceConfigClickHandler) {
        this.listener = listener
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGestureConfigBinding.inflate(inflater, container, false)
        return binding?.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Binding and listener are cleared together with the view, so bindListener must be called
        // again after the view is recreated.
        binding = null
        listener = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Non-null here because onCreateView assigned it just before this call.
        val currentBinding = binding!!
        
        // 初始化 RecyclerView
        currentBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        currentBinding.recyclerView.adapter = GestureConfigAdapter(selectedGestures)
        
        // 设置按钮点击事件
        currentBinding.titleText.setOnClickListener { dismiss() }
        
        currentBinding.subtitleText.setOnClickListener {
            listener?.invoke(selectedGestures.toSet())
            dismiss()
        }
    }
}
