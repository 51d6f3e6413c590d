/*
 * Shows a bottom dialog where the user edits the text of a text sticker, has the text audited, and
 * writes the accepted result back into the sticker model, the render and the history. The caller
 * fills one or more of textStickerData, stickerData, colorTextSticker or multiTextSticker (plus
 * stickerType and editIndex) before showing it. onViewCreated builds a preview for each filled
 * input and, once resumed, calls the matching showEditText overload. That overload suspends in
 * innerShowEditText, which wires the input field, colour palette and send button, while onDismiss
 * resumes the shared continuation with the edited data or null. Cancelling is intercepted by
 * CancelableDialog and needs a confirmation first.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit

import tv.athena.live.beauty.ui.newui.utils.createNullableViewModel
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview.StrokeStickerTextView
import android.widget.EditText
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.ui.R
import tv.athena.live.beauty.ui.bridge.commonService
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.StickerInputEditViewModel
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColorAdapter
import tv.athena.live.beauty.ui.newui.effect.widget.TextStickerPreviewLayout
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.CheckResult
import unnamed.ConfirmDialogConfig
import unnamed.DialogUtils
import unnamed.FragmentScopeHelper
import unnamed.PreviewTextSticker
import unnamed.StickerEditInfo
import unnamed.StickerEditorActionListener
import unnamed.StickerItem
import unnamed.StickerPosition
import unnamed.StickerTextWatcher
import unnamed.TextProperty
import unnamed.safeLet

/**
 * stickerComponent may be null; every use goes through safe calls, so without it there is no view
 * model, no config, no image loading, no host update and no statistics report.
 */
class StickerInputDialogFragment(val stickerComponent: StickerComponentViewModel? = null) : BaseDialogFragment() {

    /**
     * Set by innerShowEditText and resumed in onDismiss, which is what lets the suspended
     * showEditText overload continue with its result.
     */
    private var continuation: CancellableContinuation<StickerInputData?>? = null
    /**
     * Assigned in innerShowEditText and read by the send button and onDismiss; if the dialog is
     * dismissed before it is assigned, the access throws UninitializedPropertyAccessException,
     * which the try block in onDismiss catches and logs.
     */
    private lateinit var stickerInputData: StickerInputData
    /**
     * Becomes true only after an audit returns Passed or Pending, and decides whether onDismiss
     * hands back edited data or null.
     */
    private var submitted = false
    /**
     * Blocks a second audit while one is running, for example after a double tap on send; every
     * non-success outcome resets it so the user can retry.
     */
    private var curSubmitTextProcessing: Boolean = false
    /**
     * Inputs filled by the caller before the dialog is shown; onViewCreated handles each one that
     * is non-null, so normally only one is set.
     */
    var textStickerData: StickerItem.TextSticker.CommonTextSticker? = null
    var stickerData: PreviewTextSticker? = null
    var colorTextSticker: StickerItem.TextSticker.ColorTextSticker? = null
    var multiTextSticker: StickerItem.TextSticker.MultiTextSticker? = null
    /**
     * Chooses the line of a MultiTextSticker to edit: 0 selects textItemFirst and any other value
     * selects textItemSecond.
     */
    var editIndex: Int = 0
    /**
     * innerShowEditText checks it to decide whether the colour palette is shown, and onViewCreated
     * checks it to pick the palette layout for stickerData.
     */
    var stickerType = StickerType.CommonSticker

    /**
     * Only identity comparisons on the constants are made here; the numeric type value is never
     * read.
     */
    enum class StickerType(val type: Int) {
        CommonSticker(0),

        MultiTextSticker(1),

        TextStickerPreview(2),

        ColorTextStickerPreview(3),

        ColorTextStickerEdit(4),
    }

    /**
     * textLimit: 要求最大长度
     * textColorList: 当长度大于0时就是外描边类型
     */
    data class StickerInputData(
        val id: Int,
        val editText: String,
        var auditId: String = "",
        val textLimit: Int = 10,
        var chooseTextColor: StickerTextColor? = null,
        val textColorList: List<StickerTextColor> = listOf(),
        val editInfo: StickerEditInfo?,
        val onInputText: ((String) -> Unit)? = null
    )

    /**
     * Kept so that checkCancelDialog can close the dialog for real once the user confirms.
     */
    private var stickerDialog: CancelableDialog? = null

    /**
     * Back presses and outside touches (enabled in onCreateDialog) call cancel(), which is routed
     * to forceCancel instead of closing, so the dialog stays open until the user confirms.
     */
    class CancelableDialog(context: Context, theme: Int, private val forceCancel: ()->Unit) :
        Dialog(context, theme) {
        /**
         * Calls Dialog.cancel directly, skipping the override below, so it is the only path that
         * really cancels.
         */
        fun forceCancelDialog() {
            super.cancel()
        }

        override fun cancel() {
            //阻止dialog被取消
            forceCancel()
        }
    }

    /**
     * All uses are null-safe; with a null model, auditText yields null, the send handler falls
     * into the else branch and only resets the processing flag.
     */
    private val viewModel: StickerInputEditViewModel? by createNullableViewModel<StickerInputEditViewModel>(
        stickerComponent
    )
    /**
     * Created once and reused, so the click callback and items set in innerShowEditText belong to
     * the same adapter.
     */
    private val mAdapter by lazy { StickerTextColorAdapter() }
    /**
     * Screens at least as tall as 16:9 use a 9:16 width derived from the height, other screens use
     * the full width; e.g. 1080x2340 gives a ratio of about 2.17, so the width is 2340 * 9 / 16 =
     * 1316 after integer division.
     */
    private val previewWidth by lazy {
        val displayWidth = DialogUtils.getDisplayMetrics().widthPixels
        val displayHeight = DialogUtils.getDisplayMetrics().heightPixels
        val dmRatio = displayHeight.toFloat() / displayWidth
        if (dmRatio >= 1.7777778f) {
            (displayHeight * 9 / 16)
        } else displayWidth
    }

    /**
     * Read once at construction; it is null without a component, and then onStart keeps the
     * default window animation.
     */
    private val config: ILiveBeautyConfig? = stickerComponent?.component?.manager?.config


    /**
     * Needs the view to exist because it reaches the synthetic views, which is why every caller
     * runs from launchWhenResumed; the returned data is whatever onDismiss resumes with.
     */
    private suspend fun innerShowEditText(
        inputData: StickerInputData
    ): StickerInputData? {
        return suspendCancellableCoroutine { cont ->
            continuation = cont
            stickerInputData = inputData

            val editText = et_sticker
            val textLimit = inputData.textLimit
            val colors = inputData.textColorList

            BeautyLog.logInfo(TAG, "[onViewCreated] set textLimit=${textLimit}")
            // The length filter is set before setText, so the initial text also passes through it;
            // with a limit of 10, a 12-character starting text keeps only its first 10 characters.
            editText.filters = arrayOf(InputFilter.LengthFilter(textLimit))
            editText.setText(inputData.editText)
            editText.addTextChangedListener(StickerTextWatcher(
                inputData,
                this
            ))
            showKeyboard()
            // The palette appears only for colour and multi-text stickers that actually have
            // colours; with an empty list the container is made transparent instead.
            if ((stickerType == StickerType.ColorTextStickerPreview || stickerType == StickerType.ColorTextStickerEdit || stickerType == StickerType.MultiTextSticker)) {
                if (colors.isNotEmpty()) {
                    DialogUtils.show(rl_sticker_container)
                    // The confirm button shows the selected colour, and tapping it only hides the
                    // keyboard; submitting is done by the send button.
                    tv_sticker_color_sure.setText(
                        getString(R.string.ttlive_dlg_ok)
                    )
                    tv_sticker_color_sure.setTextSize(18f)
                    tv_sticker_color_sure.setOnClickListener {
                        hideKeyboard()
                    }

                    val recyclerView = rv_tag_list
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager =
                        LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
                    recyclerView.adapter = mAdapter

                    val items = colors.map {
                        StickerTextColorAdapter.ColorItem(it)
                    }

                    //保持原来选择不变
                    val selectedColor = items.firstOrNull { inputData.chooseTextColor == it.color }
                    // The earlier choice is kept when it is still in the list, otherwise the first
                    // item is used; e.g. a previous colour missing from the list leads to items[0]
                    // being selected.
                    val chooseTextColor = selectedColor ?: items.getOrNull(0)
                    // Written back right away so the result carries a colour even when the user
                    // never taps the palette; this relies on StickerTextColor equality for the
                    // match above.
                    inputData.chooseTextColor = chooseTextColor?.color

                    // Exactly one item is marked as selected, either the matched one or the first,
                    // and the confirm button is painted with that item's text and outline colours.
                    if (selectedColor != null) {
                        tv_sticker_color_sure.setTextColor(
                            Color.parseColor(selectedColor.color.textColor)
                        )
                        tv_sticker_color_sure.setStrokeColor(Color.parseColor(selectedColor.color.outline))
                        selectedColor.selected = true
                    } else {
                        tv_sticker_color_sure.setTextColor(
                            Color.parseColor(items[0].color.textColor)
                        )
                        tv_sticker_color_sure.setStrokeColor(Color.parseColor(items[0].color.outline))
                        items[0].selected = true
                    }

                    // The whole list is replaced, so the adapter is refreshed in full rather than
                    // per item.
                    mAdapter.items = ArrayList(items)
                    mAdapter.notifyDataSetChanged()
                    // Mutates the same inputData object that onDismiss later copies, so the last
                    // tapped colour becomes the returned chooseTextColor.
                    mAdapter.mItemClick = { color ->
                        inputData.chooseTextColor = color
                        tv_sticker_color_sure.setStrokeColor(
                            Color.parseColor(color.outline)
                        )
                        tv_sticker_color_sure.setTextColor(
                            Color.parseColor(color.textColor)
                        )
                    }
                } else {
                    rl_sticker_container.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            // StickerEditorActionListener is attached to the keyboard action only when there is no
            // palette.
            if (colors.isEmpty()) {
                et_sticker?.setOnEditorActionListener(
                    StickerEditorActionListener()
                )
            }

            // Each tap audits the current text; only a Passed or Pending result closes the dialog
            // with data.
            tv_text_send.setOnClickListener {
                // Null text ends the tap handler without starting an audit.
                val chat = et_sticker?.text?.toString() ?: return@setOnClickListener
                FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment).launch {
                    // The content and colour are copied into editInfo before the audit so the view
                    // model sees the current values.
                    val editInfo = stickerInputData.editInfo
                    editInfo?.stickerContent = chat
                    editInfo?.textStickerColor = stickerInputData.chooseTextColor
                    if (curSubmitTextProcessing) {
                        BeautyLog.logWarn(TAG, "submitText: ignore, curSubmitTextProcessing=true")
                        return@launch
                    }
                    curSubmitTextProcessing = true
                    // auditText suspends inside the lifecycle scope; a null view model makes the
                    // result null, which lands in the else branch.
                    when (val result = viewModel?.auditText(chat, editInfo)) {
                        is CheckResult.Audited.Passed, is CheckResult.Audited.Pending -> {
                            // The is-check on this branch makes the result non-null; the audit id
                            // is stored for onDismiss to copy into the returned data.
                            stickerInputData.auditId = result!!.auditId
                            // submitted must be set before dismissing, because onDismiss reads it
                            // to decide between returning data and returning null.
                            submitted = true
                            hideKeyboard()
                            dismissAllowingStateLoss()
                        }
                        is CheckResult.Audited.Rejected.Forbidden -> {
                            // After a rejection the flag is cleared so the user can edit and
                            // resend; the server message is shown when non-empty, a fixed string
                            // otherwise.
                            curSubmitTextProcessing = false
                            val message = result.message.takeIf { it.isNotEmpty() }
                            message?.let { toastService.showToast(0, it) } ?: run {
                                toastService.showToast(0, getString(2131887030))
                            }
                            // The rejection is reported only when the component provides
                            // statistics.
                            val statistics = stickerComponent?.statistics
                            if (statistics != null) {
                                BeautyLog.logDebug("[statistics-report]", "[reportStickerForbiddenToast]")
                                statistics.reporter.reportEvent("bty51005", "0005", emptyMap())
                            }
                        }
                        is CheckResult.Cancelled -> {
                            // A cancelled audit just re-enables sending, without showing any
                            // message.
                            curSubmitTextProcessing = false
                        }
                        is CheckResult.Error -> {
                            // Errors show the result's message and leave the dialog open for
                            // another attempt.
                            curSubmitTextProcessing = false
                            toastService.showToast(0, result.message)
                        }
                        else -> {
                            // Any other result, including null, only re-enables sending.
                            curSubmitTextProcessing = false
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog's cancel is tied to checkCancelDialog; the window keeps the soft keyboard visible
     * and resizes for it so the input field stays above the keyboard.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = CancelableDialog(
            requireContext(), theme
        ) {
            checkCancelDialog()
        }

        val resources = requireContext().resources
        // getIdentifier returns 0 when the theme has no title divider; in that case findViewById
        // gives null and the call has no effect.
        dialog.findViewById<View>(
            resources.getIdentifier(
                "android:id/titleDivider",
                null,
                null
            )
        )?.setBackgroundColor(Color.TRANSPARENT)

        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // Stored for checkCancelDialog, which is called from the cancel lambda.
        stickerDialog = dialog

        dialog.window?.findViewById<View>(
            android.R.id.title
        )?.visibility = View.GONE

        // The dialog is returned with both the title divider and the title view hidden.
        return dialog
    }

    /**
     * Asks for confirmation before the dialog is really cancelled.
     */
    private fun checkCancelDialog() {
        // Runs in the lifecycle scope because awaitConfirm suspends; the keyboard is hidden first
        // so the confirm dialog is not covered by it.
        FragmentScopeHelper.getLifecycleScope(this).launch {
            hideKeyboard()
            val supportFragmentManager = requireActivity().supportFragmentManager
            val dialogConfig = ConfirmDialogConfig(getString(2131887034)).apply {
                // The confirm background comes from the host only when a resource adapter is
                // available; otherwise the config default stays.
                val resourceAdapter = stickerComponent?.api?.context?.host?.resourceAdapter
                if (resourceAdapter != null) {
                    confirmBackground = resourceAdapter.getDialogConfirmBackground()
                }
                message = getString(2131887033)
                cancelText = getString(2131886952)
                cancelTextColor = ContextCompat.getColor(requireContext(), 2131099696)
            }
            // Only a positive answer really cancels, which leads to onDismiss with submitted false
            // and a null result; any other answer leaves the editor open.
            if (CommonDialogService.showConfirmDialog(supportFragmentManager, dialogConfig)) {
                stickerDialog?.forceCancelDialog()
            }
        }
    }

    /**
     * The layout is chosen by full-screen mode; views are looked up through the synthetic
     * accessors of the normal layout, so both layouts need the same view ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (commonService.isFullScreen()) {
            val view = inflater.inflate(
                R.layout.ttlive_dialog_fragment_sticker_input_full_screen,
                container,
                false
            )
            return view
        } else {
            val view = inflater.inflate(
                R.layout.ttlive_dialog_fragment_sticker_input,
                container, false
            )
            return view
        }
    }

    /**
     * Clears the sticker flag that onViewCreated set, hands the result to the waiting
     * showEditText, and finally hides the keyboard.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel?.effectKind?.updateIsSticker(false)
        try {
            if (submitted) {
                // The block sees both values as non-null; a null return from safeLet falls back to
                // resuming with null.
                val run = safeLet(
                    continuation,
                    stickerInputData
                ) { cont, c ->
                    val editText = et_sticker
                    val text = editText?.text
                    // A new object is built from the current field text; textLimit and the colour
                    // list revert to their defaults and onInputText is dropped, which is fine
                    // because callers read only editText, auditId, chooseTextColor and editInfo.
                    val stickerInputData = StickerInputData(
                        id = c.id,
                        editText = text.toString(),
                        auditId = c.auditId,
                        chooseTextColor = c.chooseTextColor,
                        editInfo = c.editInfo
                    )
                    BeautyLog.logInfo(TAG, "[onDismiss] StickerInputData result=$stickerInputData")
                    // The waiting showEditText continues from here with the edited data.
                    cont.resume(stickerInputData)
                }
                if (run == null) {
                    continuation?.resume(null)
                }
            } else {
                continuation?.resume(null)
            }
        } catch (e: Exception) {
            // Any exception from resuming or from the lateinit access is logged rather than
            // rethrown, so dismissal finishes and the keyboard is still hidden.
            BeautyLog.logError(TAG, "onDismiss: continuation exception: $e")
        }
        hideKeyboard()
    }

    /**
     * Makes the window full width and as tall as its content, anchors it at the bottom with no
     * dim, and uses the config's bottom animation when one is given.
     */
    override fun onStart() {
        super.onStart()

        val bottomAnimationStyle = config?.bottomDialogAnimationStyle
        val extraAttributes: ((WindowManager.LayoutParams) -> Unit)? = { }
        dialog?.also {
            it.window?.also { w ->
                w.decorView.setPadding(0, 0, 0, 0)
                val attributes = w.attributes.also { att ->
                    att.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    att.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                    att.gravity = Gravity.BOTTOM
                    if (bottomAnimationStyle != null) {
                        att.windowAnimations = bottomAnimationStyle
                    }
                    att.dimAmount = 0f
                    extraAttributes?.invoke(att)
                }
                w.attributes = attributes
                // A ColorDrawable with no argument has colour 0, which is fully transparent, so
                // only the layout's own background is visible.
                w.setBackgroundDrawable(ColorDrawable())
            }
        }
    }

    /**
     * The sticker flag set here is cleared in onDismiss. Each non-null input gets its own branch,
     * and editing starts through launchWhenResumed so the views exist and the keyboard can be
     * shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.effectKind?.updateIsSticker(true)

        textStickerData?.run editText@{
            rl_sticker_container.visibility = View.GONE
            fl_sticker_container.visibility = View.VISIBLE
            val property: TextProperty = this.propertyFlow.value
            // Both sizes fall back to 100 px when width is not positive. Example: width 0.5 and
            // previewWidth 1316 give 789.6; aspect 2 gives 789.6 / 2 * 1.2 = 473.76 minus 35 dp
            // (105 px at density 3), which is 368.76; full screen halves this to 394.8 x 184.38,
            // truncated to 394 x 184.
            val viewWidth = if (property.width <= 0) {
                100f
            } else {
                property.width * previewWidth * 1.2f
            }
            val viewHeight = if (property.width <= 0) {
                100f
            } else {
                viewWidth / property.aspect * 1.2f - DialogUtils.dpToPx(35f)
            }
            val fullScreen = commonService.isFullScreen()
            val realViewWidth = if (fullScreen) viewWidth * 0.5f else viewWidth
            val realViewHeight = if (fullScreen) viewHeight * 0.5f else viewHeight
            BeautyLog.logInfo(
                TAG,
                "[CommonTextSticker addPreviewTextSticker]" +
                    ", viewWidth=$realViewWidth " +
                    ", viewHeight=$realViewHeight"
            )
            val container = fl_sticker_container
            // The inflated view is cast to TextStickerPreviewLayout, and its FrameLayout params
            // are resized and centred before it is added.
            val sticker = DialogUtils.inflateLayout(fl_sticker_container) as TextStickerPreviewLayout
            sticker.layoutParams = (sticker.layoutParams as FrameLayout.LayoutParams).apply {
                width = realViewWidth.toInt()
                height = realViewHeight.toInt()
                gravity = Gravity.CENTER
            }

            // The preview starts with the current text; the onInputText callback given in
            // showEditText later writes into this same text view.
            sticker.textView.text = this.stickerText

            val loadProvider = stickerComponent?.api?.context?.host?.getImageLoadProvider()
            // The image loads only when the host provides an image load provider; otherwise the
            // preview shows text only.
            loadProvider?.load(this.localFilePath, sticker.imageView)

            sticker.setOnClickListener(
                StickerEditClickListener(
                    this@StickerInputDialogFragment,
                    this,
                    sticker
                )
            )
            // The coroutine waits for the resumed state, so the addView below runs before editing
            // begins.
            FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment)
                .launchWhenResumed {
                    showEditText(this@editText, sticker)
                }
            container.addView(sticker)
        }

        stickerData?.run editText@{
            val type = stickerType

            // The colour-preview type uses the palette layout with no image preview; every other
            // type gets an image preview sized like the common sticker.
            if (type == StickerType.ColorTextStickerPreview) {
                rl_sticker_container.visibility = View.VISIBLE
                fl_sticker_container.visibility = View.GONE
                FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment)
                    .launchWhenResumed {
                        showEditText(this@editText)
                    }
            } else {
                rl_sticker_container.visibility = View.GONE
                fl_sticker_container.visibility = View.VISIBLE
                val viewWidth = if (this.width <= 0) {
                    100f
                } else {
                    this.width * previewWidth * 1.2f
                }
                val viewHeight = if (this.width <= 0) {
                    100f
                } else {
                    viewWidth / this.aspect * 1.2f - DialogUtils.dpToPx(35f)
                }
                val fullScreen = commonService.isFullScreen()
                val realViewWidth = if (fullScreen) viewWidth * 0.5f else viewWidth
                val realViewHeight = if (fullScreen) viewHeight * 0.5f else viewHeight
                BeautyLog.logInfo(
                    TAG,
                    "[addPreviewTextSticker]" +
                        ", viewWidth=$realViewWidth" +
                        ", viewHeight=$realViewHeight, aspect=${this.aspect}, previewWidth=${previewWidth}"
                )
                // The image path is built from the resource directory and image name; it is shared
                // by the loader, the click listener and the editing call.
                val imagePath = this.resourceDir + File.separator + this.imageName
                val container = fl_sticker_container
                val sticker = DialogUtils.inflateLayout(fl_sticker_container) as TextStickerPreviewLayout
                sticker.layoutParams = (sticker.layoutParams as FrameLayout.LayoutParams).apply {
                    width = realViewWidth.toInt()
                    height = realViewHeight.toInt()
                    gravity = Gravity.CENTER
                }
                sticker.textView.text = this.stickerText
                val loadProvider = stickerComponent?.api?.context?.host?.getImageLoadProvider()
                loadProvider?.load(imagePath, sticker.imageView)
                sticker.setOnClickListener(
                    StickerTextEditClickListener(
                        this@StickerInputDialogFragment,
                        this,
                        sticker,
                        imagePath
                    )
                )


                FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment)
                    .launchWhenResumed {
                        showEditText(this@editText, imagePath, sticker)
                    }
                container.addView(sticker)
            }
        }

        // Colour stickers are edited in the palette layout with no image preview.
        colorTextSticker?.run editText@{
            BeautyLog.logInfo(
                TAG,
                "[ColorTextSticker addPreviewTextSticker]"
            )
            rl_sticker_container.visibility = View.VISIBLE
            fl_sticker_container.visibility = View.GONE
            FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment)
                .launchWhenResumed {
                    showEditText(this@editText)
                }
        }

        multiTextSticker?.run editText@{
            BeautyLog.logInfo(
                TAG,
                "[MultiTextSticker addPreviewTextSticker]"
            )
            rl_sticker_container.visibility = View.VISIBLE
            fl_sticker_container.visibility = View.GONE
            // editIndex is read now, so the line being edited is fixed when the view is created.
            val position = editIndex
            FragmentScopeHelper.getLifecycleScope(this@StickerInputDialogFragment)
                .launchWhenResumed {
                    showEditText(position, this@editText)
                }
        }
    }

    /**
     * 编辑通用贴图
     */
    private suspend fun showEditText(
        sticker: StickerItem.TextSticker.CommonTextSticker,
        view: TextStickerPreviewLayout
    ) {
        // After the edit, a non-null result updates the sticker fields, the history record and the
        // render (or the hierarchy); a null result only refreshes the hierarchy.
        DialogUtils.show(fl_sticker_container)
        val oldEditText = sticker.stickerText
        val result = innerShowEditText(
            StickerInputData(
                id,
                oldEditText,
                editInfo = StickerEditInfo(
                    stickerId = sticker.auditId3,
                    stickerContent = oldEditText,
                    textStickerColor = null,
                    localPath = sticker.localFilePath,
                    editInfo = sticker.propertyFlow.value,
                ),
                onInputText = { view.textView.text = it }
            )
        )
        // A null result means the dialog closed without a passed audit, or the continuation was
        // resumed with null.
        if (result != null) {
            val editText = result.editText
            sticker.stickerText = editText
            sticker.auditId3 = result.auditId
            // The audit service's text item from editInfo is stored on the sticker, replacing the
            // previous one even when it is null.
            sticker.textStickerItem = result.editInfo?.textStickerItem
            BeautyLog.logInfo(TAG, "updateTextContent: $sticker, result.editText=$editText")
            val effectKind = viewModel?.effectKind
            effectKind?.run {
                //1,更新历史记录表
                historyRepository.updateStickerText(sticker.effectId.toString(), sticker.stickerText)
                //2,更新render
                if (!sticker.enabled) {
                    // A disabled sticker is emitted again and history updated, without going on
                    // to the start-time check below.
                    latestStickerFlow.tryEmit(sticker)
                    updateLivingHistoryStickers("updateStickerText")
                } else if (isValidStartTime(sticker)) {
                    // When isValidStartTime holds, the existing render is updated in place; otherwise
                    // the sticker's hierarchy is refreshed instead.
                    when (val render = stickerEffectRender.findRender(sticker)) {
                        is ITextStickerRender -> {
                            BeautyLog.logInfo(
                                "StickerEffectRender",
                                "[updateStickerText] , text=${sticker.stickerText}"
                            )
                            // Common stickers pass empty colour and outline strings, since they
                            // carry no text colour.
                            render.updateTextSticker(sticker.stickerText, "", "")
                        }
                        else -> {
                        }
                    }
                    updateLivingHistoryStickers("updateStickerText")
                } else {
                    updateHierarchy(sticker)
                }
            }
        } else {
            viewModel?.effectKind?.updateHierarchy(sticker)
        }
    }

    /**
     * 预览选择原始列表文字贴图操作
     */
    private suspend fun showEditText(sticker: PreviewTextSticker) {
        // The palette is driven by the sticker's own colour list and limit; no local path is given
        // because this variant has no image.
        val oldEditText = sticker.stickerText
        val result = innerShowEditText(
            StickerInputData(
                id,
                oldEditText,
                textLimit = sticker.textLimit,
                chooseTextColor = sticker.textColor,
                textColorList = sticker.textColorList,
                editInfo = StickerEditInfo(
                    stickerId = null,
                    stickerContent = oldEditText,
                    textStickerColor = null,
                    localPath = null,
                    editInfo = TextProperty(sticker.aspect, sticker.width, sticker.id)
                )
            )
        )
        if (result != null) {
            sticker.stickerText = result.editText
            sticker.textColor = result.chooseTextColor
            sticker.auditId = result.auditId
            val editInfo = result.editInfo
            sticker.editResult = editInfo?.textStickerItem
            // Size is taken from the audited text item; e.g. viewWidth 300 and viewHeight 150 give
            // aspect 300f / 150 = 2.0, and toFloat avoids integer division.
            editInfo?.textStickerItem?.let {
                sticker.width = it.width
                sticker.aspect = it.viewWidth.toFloat() / it.viewHeight
            }
            // Only the text-changed flag carries meaning here; the coordinates and sizes are
            // zeros.
            val position = StickerPosition(sticker.id.toString(), 0f, 0f, 0, 0)
            position.isTextChanged = true
            stickerComponent?.api?.context?.host?.updateSticker(position)
            // Reselecting the preview sticker pushes the edited state to the effect kind.
            viewModel?.effectKind?.selectPreviewSticker(sticker, null)
        }
    }

    /**
     * 加载图片样式的文字贴图操作
     */
    private suspend fun showEditText(
        sticker: PreviewTextSticker,
        imagePath: String,
        stickerView: TextStickerPreviewLayout
    ) {
        // Image-style preview stickers keep the default length limit and no palette, and the
        // preview view mirrors the typed text.
        val oldEditText = sticker.stickerText
        val result = innerShowEditText(
            StickerInputData(
                id, oldEditText,
                editInfo = StickerEditInfo(
                    stickerId = null,
                    stickerContent = oldEditText,
                    textStickerColor = null,
                    localPath = imagePath,
                    editInfo = TextProperty(sticker.aspect, sticker.width, sticker.id)
                ),
                onInputText = { stickerView.textView.text = it }
            )
        )
        if (result != null) {
            sticker.stickerText = result.editText
            sticker.auditId = result.auditId
            sticker.editResult = result.editInfo?.textStickerItem
            val position = StickerPosition(sticker.id.toString(), 0f, 0f, 0, 0)
            position.isTextChanged = true
            stickerComponent?.api?.context?.host?.updateSticker(position)
            viewModel?.effectKind?.selectPreviewSticker(sticker, null)
        }

        // Called once the result has been handled, even when it is null.
        dismiss()
    }

    /**
     * 点击编辑描边+贴图
     */
    private suspend fun showEditText(sticker: StickerItem.TextSticker.ColorTextSticker) {
        // A disabled sticker only gets history and the latest-sticker flow updated; an enabled one
        // with a valid start time gets its render updated with the colour and outline, or empty
        // strings when no colour is set.
        val oldEditText = sticker.stickerText
        val result = innerShowEditText(
            StickerInputData(
                id,
                oldEditText,
                textLimit = sticker.textLimit,
                chooseTextColor = sticker.textColor,
                textColorList = sticker.colorList ?: listOf(),
                editInfo = StickerEditInfo(
                    stickerId = sticker.auditId2,
                    stickerContent = oldEditText,
                    textStickerColor = sticker.textColor,
                    localPath = null,
                    editInfo = sticker.propertyFlow.value
                )
            )
        )
        if (result != null) {
            sticker.stickerText = result.editText
            sticker.textColor = result.chooseTextColor
            sticker.auditId2 = result.auditId
            sticker.textStickerItem = result.editInfo?.textStickerItem
            val effectKind = viewModel?.effectKind
            effectKind?.run {
                historyRepository.updateStickerText(sticker.effectId.toString(), sticker.stickerText)
                if (!sticker.enabled) {
                    latestStickerFlow.tryEmit(sticker)
                    updateLivingHistoryStickers("updateColorStickerText")
                } else if (isValidStartTime(sticker)) {
                    when (val render = stickerEffectRender.findRender(sticker)) {
                        is ITextStickerRender -> {
                            BeautyLog.logInfo(
                                "StickerEffectRender",
                                "[updateColorTextSticker] , text=${sticker.stickerText} , color=${sticker.textColor}"
                            )
                            render.updateTextSticker(
                                sticker.stickerText,
                                sticker.textColor?.textColor ?: "",
                                sticker.textColor?.outline ?: ""
                            )
                        }
                        else -> {
                        }
                    }
                    updateLivingHistoryStickers("updateColorStickerText")
                } else {
                    updateHierarchy(sticker)
                }
            }
        } else {
            viewModel?.effectKind?.updateHierarchy(sticker)
        }
        // Called after the result is handled, so this variant always closes through the
        // state-loss-tolerant dismiss.
        dismissAllowingStateLoss()
    }

    /**
     * 点击双排文字贴图
     */
    private suspend fun showEditText(
        position: Int,
        sticker: StickerItem.TextSticker.MultiTextSticker
    ) {
        // multiItem is assigned inside whichever apply block runs, which satisfies definite
        // assignment; e.g. editIndex 1 selects textItemSecond and edits its text.
        val multiItem: MultiTextItem
        val oldEditText: String = if (position == 0) {
            sticker.textItemFirst.apply {
                multiItem = this
            }
        } else {
            sticker.textItemSecond.apply {
                multiItem = this
            }
        }.stickerText
        val result = innerShowEditText(
            StickerInputData(
                id,
                oldEditText,
                textLimit = sticker.textLimit,
                chooseTextColor = sticker.textColor,
                textColorList = sticker.textItems ?: listOf(),
                editInfo = null,
            )
        )
        if (result != null) {
            // One colour is stored for the whole sticker, while the text is stored only on the
            // edited line.
            sticker.textColor = result.chooseTextColor
            multiItem.stickerText = result.editText
            sticker.auditId4 = result.auditId

            val effectKind = viewModel?.effectKind
            effectKind?.run {
                if (isValidStartTime(sticker)) {
                    when (val render = stickerEffectRender.findRender(sticker)) {
                        is IMultiTextStickerRenderV2 -> {
                            val first = sticker.textItemFirst
                            val second = sticker.textItemSecond
                            BeautyLog.logInfo(
                                "StickerEffectRender",
                                "[updateMultiTextSticker] , textItemFirst=$first , textItemSecond=$second"
                            )
                            val textColor = sticker.textColor
                            // The same colour and outline are sent for both lines; with no colour,
                            // empty arrays are sent and only the texts change.
                            if (textColor !=null){
                                render.updateMultiTextSticker(
                                    arrayOf(first.stickerText, second.stickerText),
                                    arrayOf(textColor.textColor,textColor.textColor),
                                    arrayOf(textColor.outline,textColor.outline)
                                )
                            }else{
                                render.updateMultiTextSticker(
                                    arrayOf(first.stickerText, second.stickerText),
                                    arrayOf(),
                                    arrayOf()
                                )
                            }
                        }
                        else -> {
                        }
                    }
                    updateLivingHistoryStickers("updateMultiTextSticker")
                } else {
                    updateHierarchy(sticker)
                }
            }
        } else {
            viewModel?.effectKind?.updateHierarchy(sticker)
        }
    }

    /**
     * Estimates whether the keyboard is up from where the view's top sits on screen; with no view
     * the top counts as 0, so a hide is always attempted.
     */
    private fun hideKeyboard() {
        //隐藏输入框
        val screenHeight = DialogUtils.getDisplayMetrics().heightPixels
        // Example: on a 2340 px screen the threshold is 334; a view top at 1200 leaves 1140 px
        // below it, so a hide is requested.
        val viewHeight = view?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            location[1]
        } ?: 0
        BeautyLog.logInfo(TAG, "hide keyboard, screen height: $screenHeight, view height: $viewHeight")
        // the keyboard is treated as shown while the view's top stays more than 1/7 of the screen above its bottom
        if (screenHeight - viewHeight > screenHeight / 7) {
            context?.run {
                BeautyLog.logInfo(TAG, "do hide keyboard")
                et_sticker?.let {
                    // "input_method" is the standard input method service name; hiding uses the
                    // field's window token.
                    val inputMethodManager = commonService.getSystemService("input_method") as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
        } else {
            BeautyLog.logInfo(TAG, "keyboard may already hidden")
        }
    }

    private fun showKeyboard() {
        // Focus is requested first, because showSoftInput works on the focused view.
        et_sticker?.requestFocus()

        context?.run {
            BeautyLog.logInfo(TAG, "show keyboard")
            val manager = ContextCompat.getSystemService(this, InputMethodManager::class.java)
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which
            // hideKeyboard does on confirm, send, cancel and dismiss.
            manager?.showSoftInput(
                et_sticker,
                InputMethodManager.SHOW_FORCED
            )
        }
    }

    // The layout's views, found on each use.
    private val et_sticker: EditText get() = requireView().findViewById(R.id.et_sticker)
    private val rl_sticker_container: ViewGroup get() = requireView().findViewById(R.id.rl_sticker_container)
    private val fl_sticker_container: FrameLayout get() = requireView().findViewById(R.id.fl_sticker_container)
    private val rv_tag_list: RecyclerView get() = requireView().findViewById(R.id.rv_tag_list)
    private val tv_sticker_color_sure: StrokeStickerTextView get() = requireView().findViewById(R.id.tv_sticker_color_sure)
    private val tv_text_send: View get() = requireView().findViewById(R.id.tv_text_send)

    companion object {
        /**
         * Tag used for all log lines of this dialog.
         */
        private const val TAG = "StickerInputDialogFragment"
    }

}
