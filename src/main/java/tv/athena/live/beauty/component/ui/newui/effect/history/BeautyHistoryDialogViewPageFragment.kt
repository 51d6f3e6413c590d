/*
 * Shows beauty history in a full-screen dialog with two tabs, automatic and naming, each a
 * BeautyHistoryOptFragment placed in the same pager container and switched by show and hide. It
 * borrows the camera preview view from the history component's preview proxy, moving it into its
 * own container on resume and taking it back out when the view is destroyed. It emits 1 on
 * historyCenterViewState when its view is created and 2 when the view is destroyed. On dismiss it
 * clears the editing, selected and preview items of the shared component view model.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history

import unnamed.ActionClickListener2
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.history.HistoryComponentViewModel
import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryOptFragment
import tv.athena.live.beauty.component.ui.newui.effect.widget.CenterTabLayout
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyHistoryViewPageViewModel
import unnamed.BeautyManager
import unnamed.DialogKeyListener
import unnamed.DialogUtils

/**
 * 美颜历史弹窗
 */

internal class BeautyHistoryDialogViewPageFragment(
    private val host: BeautyManager?,
    private val historyComponent: HistoryComponentViewModel?
) : BaseDialogFragment() {

    private fun clearFragments() {
        // Called after super.onDestroyView, so cached child fragments are dropped together with
        // the view.
        itemCache.clear()
    }

    companion object {
        private const val ITAG = "BeautyHistoryDialogViewPageFragment"

        /**
         * Both tabs get equal position and type values: 0 for the automatic tab and 1 for the
         * naming tab.
         */
        private const val ARG_POSITION = "ARG_POSITION"
        private const val ARG_TYPE = "ARG_TYPE"
        /**
         * Tags let onViewCreated find child fragments that the child fragment manager restored, so
         * they are reused instead of added twice.
         */
        private const val TAG_AUTOMATIC = "AUTOMATIC"
        private const val TAG_NAMING = "NAMING"
    }

    private var previewView: View? = null
    private var previewContainer: FrameLayout? = null
    var automaticFragment: Fragment? = null
    var namingFragment: Fragment? = null
    private val itemCache = LinkedHashMap<Int, Fragment>()
    var visibleFragment: Fragment? = null

    private val viewModelLazy = viewModels<BeautyHistoryViewPageViewModel>()
    val viewModel: BeautyHistoryViewPageViewModel
        get() = viewModelLazy.value

    /**
     * Used when the framework recreates the dialog; host and historyComponent are then null, so
     * the preview move, the view-state emissions and the component view model wiring are all
     * skipped.
     */
    constructor() : this(null, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The single-mode layout is chosen whenever commonSingleService reports single mode
        // enabled.
        return if(commonSingleService().isSingleEnabled()) {
            inflater.inflate(R.layout.fragment_beauty_history_dialog_view_page_single, container, false)
        } else {
            inflater.inflate(R.layout.fragment_beauty_history_dialog_view_page, container, false)
        }
    }

    override fun onDestroyView() {
        val previewCamera = previewView
        if(previewCamera != null) {
            BeautyLog.logInfo(ITAG, "remove preview:$previewCamera, parent:${previewCamera.parent}, preview_container:$previewContainer")
            // The preview is removed only if it still sits in this dialog's container; if another
            // view has already taken it, its different parent leaves it untouched.
            if (previewCamera.parent === previewContainer) {
                previewContainer?.removeView(previewCamera)
            }
        }

        if (historyComponent != null) {
            BeautyLog.logInfo("HistoryComponentViewModel", "updateHistoryCenterViewState:2")
            // Pairs with the 1 emitted in onViewCreated.
            historyComponent.historyCenterViewState.tryEmit(2)
        }

        super.onDestroyView()
        clearFragments()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo(ITAG, "onDismiss called")
        val viewModel = viewModel
        BeautyLog.logInfo("BeautyHistoryViewPageViewModel", "resetData called ${viewModel.config}")
        val componentViewModel = viewModel.config
        // Clearing all three items means a reopened dialog starts with nothing being edited,
        // selected or previewed.
        if (componentViewModel != null) {
            componentViewModel.editingItem = null
            componentViewModel.selectedItem = null
            componentViewModel.previewItem = null
        }
    }

    override fun onResume() {
        super.onResume()

        val curr = previewView
        // Reference check: if the preview is already in this container nothing is done; when both
        // previewView and previewContainer are still null it also returns early.
        if (curr?.parent === previewContainer) {
            BeautyLog.logInfo(ITAG, "onResume preview already added")
            return
        }

        // Without an attached context the preview cannot be requested.
        val context = context ?: return
        val cameraPreview = historyComponent?.previewOptProxy?.getCameraPreview(context)
        if (cameraPreview != null) {
            previewView = cameraPreview
            val parent = cameraPreview.parent

            BeautyLog.logInfo(ITAG, "onResume add preview:$cameraPreview, oldParent:$parent, mPreviewContainer:$previewContainer")
            // The preview is moved only when it has a ViewGroup parent other than this container
            // and the container exists; a preview with no parent is remembered in previewView but
            // never added.
            if (parent is ViewGroup) {
                if (parent !== previewContainer) {
                    if (previewContainer != null) {
                        (parent as ViewGroup).removeView(cameraPreview)
                        previewContainer?.addView(cameraPreview)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val decorView = window.decorView
                // Zero padding, MATCH_PARENT size and no dim make the window cover the screen;
                // FLAG_FULLSCREEN is or-ed in so existing flags survive, and a colourless
                // ColorDrawable leaves the window background transparent.
                val paddings = 0
                decorView.setPadding(0, paddings, 0, 0)
                val params = window.attributes
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.dimAmount = 0f
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                window.attributes = params
                window.setBackgroundDrawable(ColorDrawable())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = viewModel
        BeautyLog.logInfo("BeautyHistoryViewPageViewModel", "initComponentViewModel:$historyComponent")
        // viewModels keeps this view model across view recreation, so componentViewModel is
        // reassigned with the current historyComponent every time the view is created.
        viewModel.config = historyComponent
        if (historyComponent != null) {
            BeautyLog.logInfo("HistoryComponentViewModel", "updateHistoryCenterViewState:1")
            historyComponent.historyCenterViewState.tryEmit(1)
        }

        val mClose = view.findViewById<ImageView>(R.id.iv_close)
        // The config is restored before the dialog closes, while the fragment is still open.
        mClose?.setOnClickListener(ActionClickListener2(this, 6))

        dialog?.setOnKeyListener(DialogKeyListener(this))
        val mConfirmButton = view.findViewById<TextView>(R.id.tv_confirm)
        mConfirmButton.setOnClickListener(HistoryClickListener(this))

        val fm = childFragmentManager


        // After recreation the tagged tab is reused as is; only a newly built fragment gets its
        // position and type arguments.
        var automaticFragment = fm.findFragmentByTag(TAG_AUTOMATIC)
        if (automaticFragment == null) {
            automaticFragment = BeautyHistoryOptFragment(host, historyComponent)
            automaticFragment.arguments = Bundle().apply {
                putInt(ARG_POSITION, 0)
                putInt(ARG_TYPE, 0)
            }
        }
        this.automaticFragment = automaticFragment


        var namingFragment = fm.findFragmentByTag(TAG_NAMING)
        if (namingFragment == null) {
            namingFragment = BeautyHistoryOptFragment(host, historyComponent)
            namingFragment.arguments = Bundle().apply {
                putInt(ARG_POSITION, 1)
                putInt(ARG_TYPE, 1)
            }
        }
        this.namingFragment = namingFragment


        // One transaction adds any tab not yet added, shows the automatic tab and hides the naming
        // tab, so the automatic tab appears first.
        var mTransaction = fm.beginTransaction()
        if (automaticFragment != null) {
            BeautyLog.logDebug(ITAG, "onViewCreated mAutomaticFragment:isAdded:${isAdded}")
            if (!automaticFragment.isAdded) {
                mTransaction.add(R.id.pager, automaticFragment, TAG_AUTOMATIC)
            }
            mTransaction.show(automaticFragment)
        }
        if (namingFragment != null) {
            BeautyLog.logDebug(ITAG, "onViewCreated mNamingFragment:isAdded:${isAdded}")
            if (!namingFragment.isAdded) {
                mTransaction.add(R.id.pager, namingFragment, TAG_NAMING)
            }
            mTransaction.hide(namingFragment)
        }
        if (this.automaticFragment != null || this.namingFragment != null) {
            mTransaction.commit()
        }

        // Starts as the automatic tab to match the show and hide calls above.
        visibleFragment = this.automaticFragment
        BeautyLog.logInfo(
            ITAG,
            "onViewCreated mAutomaticFragment:${this.automaticFragment}, mNamingFragment:${this.namingFragment}"
        )

        val tabLayout = view.findViewById<CenterTabLayout>(R.id.tabLayout)

        if(tabLayout != null) {
            // Both colours are white with alpha 0x66 (102 of 255, about 40 percent) for normal
            // tabs and 0xE6 (230 of 255, about 90 percent) for the selected tab.
            val normalTextColor = Color.parseColor("#66FFFFFF")
            val selectTextColor = Color.parseColor("#E6FFFFFF")
            tabLayout.normalTextColor = normalTextColor
            tabLayout.selectedTextColor = selectTextColor

            // Tab padding of 10dp on each side and an 18dp indicator are converted to pixels
            // before being applied.
            val mTabPaddingStart = DialogUtils.dpIntToPx(10)
            val mTabPaddingEnd = DialogUtils.dpIntToPx(10)
            tabLayout.tabPaddingStart = mTabPaddingStart
            tabLayout.tabPaddingEnd = mTabPaddingEnd
            tabLayout.setIndicatorWidth(DialogUtils.dpIntToPx(18))
            tabLayout.setIndicatorDrawable(R.drawable.tab_indicator_drawable)

            // Title order has to match the tab positions: index 0 is automatic and index 1 is
            // naming, as in ARG_POSITION.
            val tabTitles = listOf(getString(R.string.beauty_history_auto_title), getString(R.string.beauty_history_naming_title))
            tabLayout.setTitles(tabTitles)

            tabLayout.setOnTabSelectedListener(TabSelectedListener(this))
            // Tabs are rebuilt last, after colours, padding, indicator, titles and listener are
            // all set, so the built tabs use every one of them.
            tabLayout.rebuildTabs()
        }

        // Set at the end of view creation, before onResume, which needs the container to move the
        // camera preview into it.
        previewContainer = view.findViewById<FrameLayout>(R.id.preview_container)
    }

}
