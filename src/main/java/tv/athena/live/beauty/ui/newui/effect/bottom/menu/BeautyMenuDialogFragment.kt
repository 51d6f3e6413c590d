/*
 * Shows a bottom menu dialog: cancel and subscribe dismiss it, and upload-background opens a
 * text-entry dialog through CommonDialogService on the child fragment manager. Views are looked up
 * through findCachedView and held in viewCache until onDestroyView empties it, so the cache
 * follows the view lifecycle, not the fragment's. onStart sets up the window by orientation and
 * reads an optional margin_bottom argument in portrait. A content picker is registered as the
 * fragment is constructed and logs any chosen Uri.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom.menu

import tv.athena.live.beauty.R
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonEditDialogConfig

import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.FragmentHelper
import unnamed.SynchronizedComponentContext

class BeautyMenuDialogFragment(private val callback: SynchronizedComponentContext? = null) : BaseDialogFragment() {

    // 已查找过的视图缓存，视图销毁时清空
    private val viewCache = LinkedHashMap<Int, View>()

    // 文件选择启动器
    private val contentLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // The picker delivers null when the user backs out, and then nothing is logged.
            BeautyLog.logInfo("选择的URI:", it.toString())
        }
    }

    private fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Checks viewCache first and falls back to findViewById on the current root view, caching only
     * hits, so an id that is not found is searched again on every call.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var found = viewCache[id]
        if (found == null) {
            found = view?.findViewById(id)
            if (found != null) {
                viewCache[id] = found
            }
        }
        return found as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo(TAG, "onCreate called")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.beauty_layout_menu, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo(TAG, "onDestroy called")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the old hierarchy, so clearing them makes a recreated view get
        // fresh lookups instead of stale instances.
        clearViewCache()
    }

    override fun onStart() {
        super.onStart()
        // Landscape ignores the arguments, and portrait reads a bottom margin from them.
        if (getCommonSingleService().isLandscape()) {
            FragmentHelper.configureWindow(this) {
            }
        } else {
            // 未传参数时使用默认底部边距
            var marginBottom = 364
            // With no arguments, or no margin_bottom key, the value stays at 364.
            arguments?.let {
                marginBottom = it.getInt("margin_bottom", 364)
            }
            BeautyLog.logInfo(TAG, "onStart marginBottom:$marginBottom")
            FragmentHelper.configureWindow(this) {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are bound after onCreateView has returned the root, so view is non-null for
        // findCachedView here.
        super.onViewCreated(view, savedInstanceState)

        // 取消按钮
        findCachedView<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        // 上传背景
        findCachedView<TextView>(R.id.tv_upload_bg).setOnClickListener {
            // 显示编辑弹窗
            CommonDialogService.showConfirmEditDialog(
                childFragmentManager,
                this,
                CommonEditDialogConfig(
                    title = "选择背景",
                    confirm = "确定",
                    cancel = "取消",
                    editHint = "请输入背景路径:",
                    editShow = ""
                )
            ) {}
        }

        // 订阅按钮
        findCachedView<TextView>(R.id.bt_subscribe).setOnClickListener {
            dismiss()
        }
    }

    /**
     * TAG prefixes this fragment's lifecycle log lines.
     */
    companion object EmptyState {
        private const val TAG = "BeautyMenuDialogFragment"
    }

}
