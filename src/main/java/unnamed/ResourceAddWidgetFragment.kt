/*
 * Shows a vertical list that always holds one fixed WidgetData entry (the web widget); the rows
 * have no click action. Clicking the title finishes the host activity. The view is inflated in
 * inflateBinding and read in onViewCreated through the nullable binding.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.WidgetData
import com.yy.yycampro.home.databinding.FragmentResourceAddWidgetBinding

class ResourceAddWidgetFragment :
    BindingFragment2<FragmentResourceAddWidgetBinding>() {

    override fun shouldHandleInsets(): Boolean {
        return false
    }

    var recyclerView: RecyclerView? = null

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentResourceAddWidgetBinding {
        return FragmentResourceAddWidgetBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // finish() closes the whole activity, not just this fragment.
        binding?.textView?.setOnClickListener {
            requireActivity().finish()
        }

        // If binding is null, recyclerView stays null and the list setup below is skipped.
        recyclerView = binding?.recyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // The only entry is built from constants, and only its fourth argument is non-empty.
        val cate = ArrayList<WidgetData>()
        cate.add(WidgetData(0, "", "", "CLIENT_WEB_URL", "", ""))
        // The rows only list the widgets: the configuration screen a row used to open is not
        // part of the app.
        recyclerView?.adapter = WidgetListAdapter(cate)
    }
}
