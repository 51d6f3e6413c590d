/*
 * Edits one push-stream target, either an already saved item or a draft picked from a list.
 * onViewCreated picks the protocol, fills the name, address and key fields, and sets the address's
 * editability and the visibility of sections. refreshUi is then called, and called again on each
 * protocol tap, to apply the protocol-specific labels, titles and visibility. The binding exists
 * only after onCreateView, so both UI helpers do nothing before it.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogNewRtmpTargetEditBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveViewModel
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.NewRtmpPickerItem
import unnamed.TargetEditClickListener
import java.util.Locale

/**
 * 推流目标编辑弹窗，支持 RTMP/SRT 协议切换
 */
class NewRtmpTargetEditDialog : TaggedDialogFragment() {

    private val tagName = "NewRtmpTargetEditDialog"

    override fun getTAG(): String {
        return tagName
    }

    var binding: DialogNewRtmpTargetEditBinding? = null


    val viewModel: RtmpLiveViewModel by activityViewModels()

    /**
     * 当前编辑的推流项
     */
    var item: RtmpItemData? = null

    /** Told with the item once it has been saved. */
    var onSaved: ((RtmpItemData) -> Unit)? = null

    /**
     * 草稿：从选择列表选中但尚未保存的项
     */
    var draft: NewRtmpPickerItem? = null

    /**
     * This is only a default, and onViewCreated overwrites it from the item or the draft.
     */
    private var protocol: PublishProtocol = PublishProtocol.RTMP

    var sheetHelper: ((String) -> Unit)? = null





    private fun refreshUi() {
        val binding = this.binding ?: return
        // The two protocol labels act as a toggle, with exactly one selected.
        val isSrt = protocol == PublishProtocol.SRT
        binding.labelView1.isSelected = !isSrt
        binding.labelView2.isSelected = isSrt
        // 基础变量
        val editTitle = getString(R.string.rtmp_push_edit_config)
        // For SRT, every occurrence of the str_srt text in the edit title is replaced with the
        // str_teach_language_simplified text.
        val editTitleWithBracket = editTitle.replace(
            getString(R.string.str_srt),
            getString(R.string.str_teach_language_simplified),
        )
        // 设置文字
        binding.labelView5.text = if (!isSrt) editTitle else editTitleWithBracket
        binding.labelView6.text = if (!isSrt) {
            getString(R.string.str_push_stream)
        } else {
            getString(R.string.str_server_connection_info)
        }


        binding.firstLayout.visibility = if (isSrt) View.GONE else View.VISIBLE
        // 仅在 RTMP 模式下按是否预置决定显示；SRT 模式保持隐藏
        binding.secondTextView.visibility = if (isSrt || item?.preset == true || draft?.let { it.streamUrl != null || it.srtUrl != null } == true) View.GONE else View.VISIBLE
        // Each refresh hides the error label, so a message from showError disappears when the
        // protocol is switched.
        binding.labelView4.visibility = View.GONE

    }

    private fun showError(message: String) {
        // It uses the same label that refreshUi hides, so the message stays only until the next
        // refresh.
        val binding = this.binding ?: return
        binding.labelView4.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /**
     * Saves the form. RTMP needs an rtmp:// or rtmps:// address without spaces and a stream key;
     * SRT needs an address. An address that
     * another item already publishes to is refused. Each refusal is shown in the error label. A
     * saved item keeps its id and a new one is added to the list; onSaved is told before the
     * dialog closes.
     */
    private fun save() {
        val binding = this.binding ?: return
        val name = binding.secondEditText.text.toString().trim()
        val address = binding.thirdEditText.text.toString().trim()
        val key = binding.streamKeyEditText.text.toString().trim()
        val isSrt = protocol == PublishProtocol.SRT
        val error: String? = when {
            isSrt -> if (address.isEmpty()) getString(R.string.rtmp_srt_url_error_format_simple) else null
            !address.lowercase(Locale.ROOT).startsWith("rtmp://") && !address.lowercase(Locale.ROOT).startsWith("rtmps://") ->
                getString(R.string.rtmp_post_name_error)
            address.contains("\\s+".toRegex()) -> getString(R.string.rtmp_post_addr_space_error)
            key.isEmpty() -> getString(R.string.rtmp_srt_key_error)
            else -> null
        }
        if (error != null) {
            showError(error)
            return
        }
        val now = System.currentTimeMillis()
        // A preset platform's draft carries its address; the target keeps that platform's icon and id.
        val preset = draft?.takeIf { it.streamUrl != null }
        val base = item ?: RtmpItemData("custom_$now", RtmpItemType.Normal, false, true, preset?.iconRes ?: R.drawable.ic_rtmp_custom,
            name, "", now, "", presetPlatformId = preset?.platform)
        val saved = if (isSrt) {
            base.copy(srtName = name, srtUrl = address, publishProtocol = PublishProtocol.SRT, pushState = RtmpPushState.None)
        } else {
            base.copy(streamName = name, streamUrl = address, streamKey = key, publishProtocol = PublishProtocol.RTMP, pushState = RtmpPushState.None)
        }
        val others = viewModel.items.value.filter { it.type != RtmpItemType.Add && it.id != saved.id }
        if (others.any { it.resolvedProtocol() == saved.resolvedProtocol() && it.publishUrl == saved.publishUrl }) {
            showError(getString(if (isSrt) R.string.srt_url_duplicate else R.string.rtmp_url_duplicate))
            return
        }
        if (item != null) viewModel.updateRtmpItem(saved) else viewModel.updateItems(others + saved)
        onSaved?.invoke(saved)
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container, because the dialog attaches the returned root
        // itself.
        val b = DialogNewRtmpTargetEditBinding.inflate(inflater, container, false)
        binding = b

        return b.rootView
    }


    override fun onStart() {
        super.onStart()
        // Runs on every start, after the dialog's window exists.
        FragmentUtils.setupDialogWindow(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 使用局部变量捕获，便于智能转换
        val currentItem = this.item // 捕获到局部变量
        val currentDraft = this.draft // 同样捕获

        // 协议选择
        protocol = currentItem?.resolvedProtocol() ?: currentDraft?.protocol ?: PublishProtocol.RTMP

        binding?.apply {
            // These local names are shifted: firstEditText is the binding's secondEditText and
            // secondEditText is its thirdEditText.
            val firstEditText = secondEditText
            val secondEditText = thirdEditText

            // 安全使用局部变量
            labelView3.visibility = if (currentItem != null) View.VISIBLE else View.GONE // 仅项已保存才显示
            if (currentItem != null) {
                firstEditText.setText(currentItem.displayName)
                // The address comes from the item's own protocol, not from the toggle, which may
                // later change.
                secondEditText.setText(
                    if (currentItem.resolvedProtocol() == PublishProtocol.SRT)
                        currentItem.srtUrl
                    else
                        currentItem.streamUrl
                )
                // 推流密钥
                streamKeyEditText.setText(currentItem.streamKey)
            } else if (currentDraft != null) { // 用局部变量避免智能转换问题
                // A draft fills the name and address only when it carries a preset address.
                // Otherwise the fields stay empty for input.
                if (currentDraft.streamUrl != null || currentDraft.srtUrl != null) {
                    firstEditText.setText(currentDraft.displayName)
                    secondEditText.setText(currentDraft.streamUrl ?: currentDraft.srtUrl)
                }
            }

            // 字段可编辑性：
            // - 已保存的 preset 或带预置地址的草稿：禁用编辑推流地址
            // - 其余情况：允许编辑
            val isPreset = (item?.preset == true) ||
                    (draft?.let { it.streamUrl != null || it.srtUrl != null } == true)
            secondEditText.isEnabled = !isPreset
            // A disabled address field is also dimmed to 60% opacity.
            secondEditText.alpha = if (isPreset) 0.6f else 1f

            // For example, a new draft with no stream or SRT address shows this section. A saved
            // item, or a draft with either address, hides it.
            secondLayout.visibility = if (currentItem == null && draft?.let { it.streamUrl == null && it.srtUrl == null } == true) View.VISIBLE else View.GONE // 新增且无预置地址时显示，其余隐藏

            labelView1.setOnClickListener {
                // The protocol taps change only local state and redraw. Nothing is saved here.
                protocol = PublishProtocol.RTMP
                refreshUi()
            }
            labelView2.setOnClickListener {
                protocol = PublishProtocol.SRT
                refreshUi()
            }

            // 点击时显示不可分享提示
            firstTextView.setOnClickListener {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.str_cannot_be_shared_with_others),
                    Toast.LENGTH_SHORT
                ).show()
            }

            cancelTextview.setOnClickListener {
                // Dismisses with state loss allowed, so it does not throw after the state has been
                // saved.
                dismissAllowingStateLoss()
            }

            view.findViewById<View>(R.id.submit).setOnClickListener { save() }
            labelView3.setOnClickListener(TargetEditClickListener(this@NewRtmpTargetEditDialog, 4))
            secondTextView.setOnClickListener(TargetEditClickListener(this@NewRtmpTargetEditDialog, 5))

        }

        // Runs once after the fields are filled, so the protocol-specific texts and visibility
        // rules apply from the start.
        refreshUi()
    }

    class EmptyDialog2
}
