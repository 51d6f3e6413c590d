/*
 * Dialog fragment that shows a vertical list of gesture items backed by a shared selection set;
 * the title closes it and the subtitle hands the chosen set to the listener and closes it. Callers
 * push keys through setEnabledKeys and a click handler through bindListener. The view binding exists only between
 * onCreateView and onDestroyView, and onDestroyView clears both the binding and the listener.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.yy.yycampro.home.databinding.FragmentGestureConfigBinding

class GestureConfigFragment : TaggedDialogFragment(), ConfigStore {

    var binding: FragmentGestureConfigBinding? = null
    /**
     * The same set instance is handed to GestureConfigAdapter, so setEnabledKeys clears and
     * refills it in place instead of replacing it.
     */
    val selectedItems = LinkedHashSet<String>()

    // 保存传入的监听器
    var listener: ResourceConfigClickHandler? = null

    override fun getTheme(): Int {
        // 对话框样式资源 ID
        return 2131951923
    }

    override fun setEnabledKeys(keys: Set<String>) {
        selectedItems.clear()
        selectedItems += keys
    }

    override fun bindListener(listener: ResourceConfigClickHandler) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGestureConfigBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.configure(this, true, 2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置标准LayoutManager
        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)

        // 使用标准适配器
        binding!!.recyclerView.adapter = GestureConfigAdapter(selectedItems)

        binding!!.titleText.setOnClickListener { dismiss() }

        binding!!.subtitleText.setOnClickListener {
            listener?.invoke(selectedItems.toSet())
            dismiss()
        }
    }
}
