/*
 * Shows a vertical list that holds one fixed WidgetData entry (the web widget) and the remote
 * widget service's available widgets; a tap on a row opens that widget's setting (onItemClick)
 * and closes this sheet. Clicking the title closes the sheet. The view is inflated in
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
import tv.athena.klog.api.KLog

class ResourceAddWidgetFragment :
    BaseViewBindingDialogFragment<FragmentResourceAddWidgetBinding>() {

    override fun shouldHandleInsets(): Boolean {
        return false
    }

    var recyclerView: RecyclerView? = null

    override fun onStart() {
        super.onStart()
        // Runs on every start. The reload happens only when deviceSupport is non-null and
        // isSupported is true; otherwise nothing happens.
        val support = ActivityTracker.deviceSupport
        if (support != null && support.isSupported()) {
            FragmentUtils.reloadFragment(this, false, 3)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentResourceAddWidgetBinding {
        return FragmentResourceAddWidgetBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title closes this sheet; finish() closed the whole home screen under it.
        binding?.textView?.setOnClickListener(ActionClickListener2(this, 0))

        // If binding is null, recyclerView stays null and the list setup below is skipped.
        recyclerView = binding?.recyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // The web entry is built from constants, and only its fourth argument is non-empty.
        val cate = ArrayList<WidgetData>()
        cate.add(WidgetData(0, "", "", "CLIENT_WEB_URL", "", ""))
        // Then the server's widgets that can still be added (queried when the widget page opens).
        cate.addAll(ServiceAccessor.getRemoteWidgetService()?.availableWidgetList.orEmpty())
        recyclerView?.adapter = WidgetListAdapter(cate) { data -> onItemClick(data) }
    }

    /**
     * A row's tap: unnamed/ActionFunction.java kind 6, which stays out of the build with that
     * dispatcher of another version.
     */
    fun onItemClick(data: WidgetData) {
        val tag = getTAG()
        KLog.i(tag, "initView: onItemClick data=$data")
        // CHAT is checked first, so a CHAT widget with materials still takes this branch.
        if (data.type == "CHAT") {
            // When no remote widget service is available, nothing opens, but the fragment
            // is still dismissed below.
            ServiceAccessor.getRemoteWidgetService()?.openWidgetSettingDialog(data.settingUrl)
        } else if (data.type == "CLIENT_WEB_URL") {
            val searchPanel: TaggedDialogFragment = SearchPanel()
            searchPanel.show(parentFragmentManager, "EditWebWidgetFragment")
        } else if (data.type == "OVERLAY" || !data.materials.isNullOrEmpty()) {
            ServiceAccessor.getRemoteWidgetService()?.openWidgetSettingDialog(data.settingUrl)
        }
        // Every branch ends by dismissing this fragment with state loss allowed, so
        // the picker closes even when no dialog opened.
        dismissAllowingStateLoss()
    }
}
