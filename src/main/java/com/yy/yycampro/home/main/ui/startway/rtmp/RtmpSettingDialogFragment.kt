/*
 * A dialog for editing one RTMP or SRT push entry, backed by the view model shared with the host
 * activity. When an entry is picked, its clickItem flow fills the inputs through ItemCollector.
 * The tabs switch the protocol field, which decides which layout shows and what the confirm button
 * needs. Text watchers and click listeners are attached in onViewCreated, and the layout binding
 * exists only from onCreateView to onDestroyView. Every method that touches views checks the
 * binding first, so calls made outside that window do nothing.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.os.Bundle
import android.text.Selection
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.framework.baseview.BaseDialogFragment
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentRtmpSettingBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.FragmentUtils
import unnamed.RtmpClearClickListener
import unnamed.RtmpSettingActionListener
import unnamed.RtmpSettingClickListener
import unnamed.RtmpSettingTextWatcher
import unnamed.RtmpUrlTextWatcher
import unnamed.UrlTextWatcher

class RtmpSettingDialogFragment : BaseDialogFragment() {

    /**
     * Holds a value only from onCreateView until onDestroyView; callers must use ?.let because it
     * is null at other times.
     */
    var binding: FragmentRtmpSettingBinding? = null

    /**
     * Scoped to the activity, so an item chosen on another screen of that activity arrives here
     * through clickItem.
     */
    val viewModel: RtmpLiveViewModel by activityViewModels()

    override val TAG: String
        get() = "RtmpSettingDialogFragment"

    /**
     * Kept outside the binding, so updateConfirmButton can read the protocol even before views are
     * refreshed.
     */
    var protocol: PublishProtocol = PublishProtocol.RTMP
        private set

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var textWatcher: UrlTextWatcher

    /**
     * Stores the protocol first, then refreshes the tabs, the two layouts and the label if the
     * view exists. updateConfirmButton runs last because its rule depends on the new protocol.
     */
    fun setProtocol(p: PublishProtocol) {
        protocol = p
        binding?.let { b ->
            val isRtmp = p == PublishProtocol.RTMP
            b.rtmpTab.isSelected = isRtmp
            b.advancedTab.isSelected = !isRtmp
            b.optionLayout.visibility = if (isRtmp) View.VISIBLE else View.GONE
            b.advancedLayout.visibility = if (isRtmp) View.GONE else View.VISIBLE
            // For RTMP the srt_title string is shown unchanged; otherwise srt_start's text in it
            // becomes srt_address's.
            var s = getString(R.string.srt_title)
            b.optionLabelFour.text = if (isRtmp) {
                s
            } else {
                s.replace(
                    getString(R.string.srt_start),
                    getString(R.string.srt_address)
                )
            }
        }
        updateConfirmButton()
    }


    fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * The clear icon is visible only when nameInput has text and is enabled, so a disabled or
     * empty field never offers clearing.
     */
    fun updateClearButton() {
        binding?.let {
            val text = it.nameInput.text
            val show = text != null && text.isNotEmpty()
            val enabled = it.nameInput.isEnabled
            it.keyIcon.visibility = if (show && enabled) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentRtmpSettingBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    /**
     * Focus and selection are cleared on all five inputs while the views can still be reached. The
     * binding is nulled after super, so later callbacks find it null and skip.
     */
    override fun onDestroyView() {
        binding?.let {
            clearEditTextFocus(it.nameInput)
            clearEditTextFocus(it.keyInput)
            clearEditTextFocus(it.titleInput)
            clearEditTextFocus(it.urlInput)
            clearEditTextFocus(it.advancedInput)
        }
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.applyWindowLayout(this, null, 3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The second constructor argument picks which action a shared listener class performs for
        // that view.
        binding?.apply {
            tab1Layout.setOnClickListener(RtmpSettingClickListener(this@RtmpSettingDialogFragment, 0))
            rtmpTab.setOnClickListener(RtmpSettingClickListener(this@RtmpSettingDialogFragment, 1))
            advancedTab.setOnClickListener(RtmpSettingClickListener(this@RtmpSettingDialogFragment, this))
            customName.setOnClickListener(RtmpSettingActionListener(this@RtmpSettingDialogFragment, this))
            optionLabelThree.setOnClickListener(RtmpSettingActionListener(this, this@RtmpSettingDialogFragment))
            keyIcon.setOnClickListener(RtmpClearClickListener(this, 0))
            advancedIcon.setOnClickListener(RtmpClearClickListener(this, 1))
            optionLabelTwo.setOnClickListener(RtmpSettingClickListener(this@RtmpSettingDialogFragment, 3))
        }

        // One shared watcher is added to the key, title, name and advanced inputs. nameInput also
        // gets RtmpSettingTextWatcher, and urlInput gets only RtmpUrlTextWatcher.
        textWatcher = UrlTextWatcher(this)
        binding?.let {
            it.keyInput.addTextChangedListener(textWatcher)
            it.titleInput.addTextChangedListener(textWatcher)
            it.nameInput.apply {
                addTextChangedListener(RtmpSettingTextWatcher(this@RtmpSettingDialogFragment))
                addTextChangedListener(textWatcher)
            }
            val UrlWatcher = RtmpUrlTextWatcher(this)
            it.urlInput.apply {
                addTextChangedListener(UrlWatcher)
            }
            it.advancedInput.apply {
                addTextChangedListener(textWatcher)
            }
        }

        // Every emission, including the current one, goes to ItemCollector, which refills the
        // form.
        lifecycleScope.launch {
            viewModel.clickItem.collect(ItemCollector(this@RtmpSettingDialogFragment))
        }

        // Sets the starting enabled state before any text is typed or any item arrives.
        updateConfirmButton()
    }

    /**
     * For SRT, confirm needs only a selected item. For RTMP, the trimmed key and title must not be
     * empty, and the name must not be empty unless the item is preset. Example: a preset item with
     * an empty name, key "abc" and title "t" enables the button. A non-preset item with name "  "
     * trims to empty and disables it.
     */
    fun updateConfirmButton() {
        binding?.let {
            val confirmButton = it.optionLabelThree
            // Reads the latest selected item directly instead of waiting for the collector.
            val item = viewModel.clickItem.value
            if (protocol == PublishProtocol.SRT) {
                confirmButton.isEnabled = item != null
            } else {
                val pushName = it.nameInput.text.toString().trim()
                val streamKey = it.keyInput.text.toString().trim()
                val title = it.titleInput.text.toString().trim()
                // 预设服务器也要求输入推流名，不允许为空
                confirmButton.isEnabled = (item?.preset == true || pushName.isNotEmpty())
                        && streamKey.isNotEmpty() && title.isNotEmpty()
            }
        }
    }

    companion object {
        /**
         * 清除编辑框的焦点并移除文本框的选中状态。
         *
         * @param editText 需要清除焦点的EditText控件
         */
        @JvmStatic
        fun clearEditTextFocus(editText: EditText) {
            // Focus is cleared before the selection is removed; a null text skips the selection
            // step.
            editText.clearFocus()
            editText.text?.let { text ->
                Selection.removeSelection(text)
            }
        }
    }

    /**
     * Copies one selected push item into the inputs and then reapplies the protocol, the clear
     * icons and the confirm state.
     */
    private class ItemCollector(private val fragment: RtmpSettingDialogFragment) : FlowCollector<RtmpItemData?> {
        override suspend fun emit(it: RtmpItemData?) {
            KLog.i(fragment.TAG, "observeData mCurrentClickItem item = $it")
            // A null item is only logged, and the form keeps its current values.
            it?.let { item ->
                fragment.binding?.let { b ->
                    val nextBtn = b.optionLabelTwo
                    val rtmpTitleText = b.titleText
                    val nameInput = b.nameInput
                    val titleInput = b.titleInput
                    // Each setText fires the watchers added in onViewCreated, so dependent UI
                    // refreshes as fields are filled.
                    nameInput.setText(item.streamUrl)
                    val keyInput = b.keyInput
                    keyInput.setText(item.streamKey)
                    val urlInput = b.urlInput
                    urlInput.setText(item.srtUrl)
                    b.advancedInput.setText(item.srtName)
                    // INVISIBLE hides the title row for preset items but keeps its space, so the
                    // layout does not shift.
                    if (item.preset) {
                        b.labelOne.visibility = View.INVISIBLE
                        titleInput.visibility = View.INVISIBLE
                        rtmpTitleText.visibility = View.INVISIBLE
                    } else {
                        b.labelOne.visibility = View.VISIBLE
                        titleInput.visibility = View.VISIBLE
                        rtmpTitleText.visibility = View.VISIBLE
                    }
                    // The next button is hidden for preset items and for items that are pushing or
                    // have pushed successfully.
                    nextBtn.visibility = if(item.preset || item.pushState == RtmpPushState.PushSuccess || item.pushState == RtmpPushState.PushIng) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    nameInput.isEnabled = true // 保持可编辑
                    titleInput.setText(item.streamName)

                    // 进入 RTMP/SRT 设置页时，按保存在推流项的 mode 显示对应 tab
                    fragment.setProtocol(item.resolvedProtocol())

                    // 根据输入内容刷新清除按钮可见性
                    fragment.updateClearButton()
                    // The reset icon follows whether urlInput now holds text, so an item with an
                    // empty srtUrl hides it.
                    fragment.binding?.let { b ->
                        val hasUrl = b.urlInput.text?.let { s -> s.isNotEmpty() } ?: false
                        b.advancedIcon.visibility = if (hasUrl) View.VISIBLE else View.GONE
                    } // 恢复是否填写过地址的状态，决定是否显示重置地址按钮
                }
            }
        }
    }
}
