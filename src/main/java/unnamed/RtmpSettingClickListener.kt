/*
 * Handles clicks in the stream settings dialog in one of several modes, fixed by which constructor
 * overload is used. The (fragment, kind) form switches the protocol tab (kind 0 SRT, 1 RTMP) or,
 * for any other kind, asks before removing the edited item. Quick-file mode opens a bottom sheet, and the server picked there fills the
 * address and title fields. Preset mode checks the form inputs and rejects a publish URL
 * already used by another item. It then reports a statistics event, saves the edited item through
 * the fragment's view model and dismisses the dialog. SRT and RTMP take separate branches, chosen
 * by the fragment's current protocol.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentRtmpSettingBinding
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpQuickFileDialogFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.data.SrtUrlValidationError
import tv.athena.klog.api.KLog
import java.util.Locale

/**
 * Values for mode; callers never pass them directly, since the constructor's parameter order
 * (and, in the (fragment, kind) form, the kind) selects one.
 */
private const val MODE_QUICK_FILE = 0
private const val MODE_PRESET = 1
private const val MODE_SRT_TAB = 2
private const val MODE_RTMP_TAB = 3
private const val MODE_REMOVE = 4

class RtmpSettingClickListener : View.OnClickListener {
    private val mode: Int
    private val binding: FragmentRtmpSettingBinding
    private val fragment: RtmpSettingDialogFragment

    /**
     * Binding-first parameter order selects preset (save) mode.
     */
    constructor(b: FragmentRtmpSettingBinding, f: RtmpSettingDialogFragment) {
        mode = MODE_PRESET
        binding = b
        fragment = f
    }

    /**
     * Fragment-first parameter order selects quick-file mode; the body is otherwise the same as
     * the other constructor.
     */
    constructor(f: RtmpSettingDialogFragment, b: FragmentRtmpSettingBinding) {
        mode = MODE_QUICK_FILE
        binding = b
        fragment = f
    }

    /**
     * Kind 0 is the SRT tab, kind 1 the RTMP tab and any other kind the remove button. Built while
     * the dialog's view exists, so its binding is there.
     */
    constructor(f: RtmpSettingDialogFragment, kind: Int) {
        mode = when (kind) {
            0 -> MODE_SRT_TAB
            1 -> MODE_RTMP_TAB
            else -> MODE_REMOVE
        }
        binding = checkNotNull(f.binding)
        fragment = f
    }

    override fun onClick(v: View?) {
        when (mode) {
            MODE_SRT_TAB -> fragment.setProtocol(PublishProtocol.SRT)

            MODE_RTMP_TAB -> fragment.setProtocol(PublishProtocol.RTMP)

            MODE_REMOVE -> {
                // Preset items can't be removed; the view model refuses them and the dialog
                // still closes.
                val item = fragment.viewModel.clickItem.value ?: return
                DialogHelper.showTwoButtonDialog(
                    fragment.childFragmentManager,
                    fragment.getString(R.string.str_home_rtmp_one_time_live_dialog_title),
                    fragment.getString(R.string.str_home_rtmp_one_time_live_removed_dialog_desc)
                        .replace("%@", item.displayName),
                    confirmRunnable = {
                        val tag = fragment.TAG
                        if (fragment.viewModel.deleteRtmpItem(item.id)) {
                            KLog.i(tag, "删除item成功: ${item.streamName}, id: ${item.id}")
                        } else {
                            KLog.w(tag, "删除item失败: 预设项目不能删除或项目不存在, id: ${item.id}")
                        }
                        fragment.dismissAllowingStateLoss()
                    },
                )
            }

            MODE_QUICK_FILE -> {
                // 快速选择，打开文件选择器
                val quickBottomSheet = RtmpQuickFileDialogFragment()
                // The picked server's address goes into the address field and its name into the
                // title field, as the form shows an item's streamUrl and streamName.
                quickBottomSheet.onServerSelected = { name, server ->
                    binding.nameInput.setText(server)
                    binding.titleInput.setText(name)
                }
                // Shown with the dialog fragment's childFragmentManager, so the sheet is nested
                // under that fragment.
                quickBottomSheet.show(fragment.childFragmentManager, "RtmpQuickFileDialogFragment")
            }

            MODE_PRESET -> {
                // The whole save path does nothing while optionLabelThree is not clickable.
                if (!binding.optionLabelThree.isClickable) return
                val tag = fragment.TAG
                if (fragment.protocol == PublishProtocol.SRT) {
                    val srtBinding = fragment.binding
                    // Without a live binding there are no inputs to read, so the click is dropped.
                    if (srtBinding == null) return
                    val urlText = srtBinding.urlInput.text.toString()
                    // A null validation result means the URL is valid; each error kind maps to its
                    // own message string.
                    val validation = SrtUrlValidator.validate(urlText)
                    // SRT 校验
                    val errorMsg: String? = when (validation) {
                        SrtUrlValidationError.ERROR_STREAMID -> fragment.getString(R.string.rtmp_srt_url_error_streamid)
                        SrtUrlValidationError.ERROR_MODE -> fragment.getString(R.string.rtmp_srt_url_error_mode)
                        SrtUrlValidationError.ERROR_FORMAT, SrtUrlValidationError.EMPTY, SrtUrlValidationError.INVALID_FORMAT,
                        SrtUrlValidationError.INVALID_PORT -> fragment.getString(R.string.rtmp_srt_url_error_format_simple)
                        null -> null
                    }

                    if (errorMsg != null) {
                        fragment.showToast(errorMsg)
                        return
                    }

                    // 密钥校验
                    val keyInputText = srtBinding.advancedInput.text
                    // SRT needs a non-blank key in advancedInput; null or whitespace-only text
                    // stops the save.
                    if (keyInputText == null || keyInputText.isBlank()) {
                        val t = fragment.getString(R.string.rtmp_srt_key_error)
                        fragment.showToast(t)
                        return
                    }

                    // 构造 SrtItem
                    val currentBinding = fragment.binding ?: return
                    // 为了保留 displayName 和 icon 的具体值，我们从当前 viewModel 中获取一份做基准
                    val sourceItem = fragment.viewModel.clickItem.value ?: return


                    val srtUrl = currentBinding.urlInput.text.toString().trim()
                    val srtKey = currentBinding.advancedInput.text.toString().trim()
                    val title = currentBinding.nameInput.text.toString().trim()
                    val srtToken = currentBinding.keyInput.text.toString().trim()
                    // Each input goes back to the field the form fills it from: nameInput is
                    // streamUrl, keyInput streamKey, titleInput streamName, urlInput srtUrl and
                    // advancedInput srtName.
                    val newItemData = sourceItem.copy(
                        streamName = currentBinding.titleInput.text.toString().trim(),
                        streamKey = srtToken,
                        streamUrl = title,
                        publishProtocol = PublishProtocol.SRT,
                        srtUrl = srtUrl,
                        srtName = srtKey)


                    val targetUrl = newItemData.publishUrl
                    val currentId = newItemData.id
                    val list = fragment.viewModel.items.value
                    // The edited item is skipped by id. For example, if item A is saved with URL X
                    // while item B already publishes X over SRT, the save is blocked; A matching
                    // its own old URL is not.
                    val exists = list.firstOrNull { 
                        it.id != currentId && 
                        it.resolvedProtocol() == PublishProtocol.SRT && 
                        it.publishUrl == targetUrl 
                    }

                    if (exists != null) {
                        // 发现重复 SRT 推流 URL，阻止继续保存并提示用户修改
                        fragment.showToast(fragment.getString(R.string.srt_url_duplicate))
                        KLog.w(tag, "Duplicate SRT URL: $targetUrl, item=${exists.displayName}")
                        return
                    }

                    // sid_type is 1 on this SRT branch; the RTMP branch sends 0 under the same
                    // event id.
                    StatisticsReporter2.reportEvent(
                        "60143159",
                        mapOf(
                            "url" to newItemData.srtUrl,
                            "title" to newItemData.srtName,
                            "sid_type" to "1"
                        )
                    )
                    // The state is reset to None, so the saved item starts unconnected whatever
                    // state the source item had.
                    fragment.viewModel.updateRtmpItem(
                        newItemData.copy(
                            pushState = RtmpPushState.None // 重置为未连接
                        )
                    )
                    // dismissAllowingStateLoss does not throw if the fragment's state has already
                    // been saved.
                    fragment.dismissAllowingStateLoss()
                    return
                }

                // --- RTMP 专属逻辑 ---
                val rtmpBinding = fragment.binding ?: return
                val newAddress = rtmpBinding.nameInput.text.toString().trim()
                val newKey = rtmpBinding.keyInput.text.toString().trim()
                val newToken = rtmpBinding.titleInput.text.toString().trim()
                val originalItem = fragment.viewModel.clickItem.value

                // 校验基础格式
                if ((originalItem == null || !originalItem.preset) && newAddress.isNotEmpty()) {
                    val lower = newAddress.trim().lowercase(
                        Locale.ROOT
                    )
                    if (!lower.startsWith("rtmp://") && !lower.startsWith("rtmps://")) {
                        fragment.showToast(fragment.getString(R.string.rtmp_post_name_error))
                        return
                    }
                    if (newAddress.trim().contains("\\s+".toRegex())) {
                        fragment.showToast(fragment.getString(R.string.rtmp_post_addr_space_error))
                        return
                    }
                }

                val newUrl = "${newAddress}/${newKey}"
                val currentId: String? = originalItem?.id
                val list = fragment.viewModel.items.value
                val exists = list.firstOrNull { it.liveKey == newUrl && it.id != currentId }

                if (exists != null) {
                    // 发现重复 RTMP 推流 URL，阻止继续保存并提示用户修改
                    fragment.showToast(fragment.getString(R.string.rtmp_url_duplicate))
                    KLog.w(tag, "Duplicate RTMP URL found: $newUrl, existing item: ${exists.streamName}")
                    return
                }

                // With no original item nothing is saved, yet the dialog is still dismissed below.
                if (originalItem != null) {
                    // The dynamic icon depends on id, new address and preset flag; the static icon
                    // and the original stream URL are looked up only for preset items and are null
                    // otherwise.
                    val dynamicIcon =
                        RtmpPlatforms.getIconRes(originalItem.id, newAddress, originalItem.preset)
                    val staticIcon = if (originalItem.preset)
                        RtmpPlatforms.platformIconIds[originalItem.id] else null
                    val originalStream =
                        if (originalItem.preset) RtmpPlatforms.platformStreamUrls[originalItem.id] else null
                    // The SRT inputs are also copied into srtUrl and srtName, even on this RTMP
                    // branch.
                    val newRtmpItem = originalItem.copy(
                        streamUrl = newAddress,
                        streamKey = newKey,
                        streamName = newToken,
                        publishProtocol = PublishProtocol.RTMP,
                        pushState = RtmpPushState.None,
                        icon = dynamicIcon,
                        originalStreamUrl = originalStream,
                        originalIcon = staticIcon,
                        srtUrl = rtmpBinding.urlInput.text.toString().trim(),
                        srtName = rtmpBinding.advancedInput.text.toString().trim()
                    )
                    KLog.i(tag, "saveData: id=${originalItem.id}, preset=${originalItem.preset}, originalUrl=${originalStream}, newUrl=${newAddress}, icon=${dynamicIcon} (dynamically bound)")

                    StatisticsReporter2.reportEvent(
                        "60143159",
                        mapOf(
                            "url" to newRtmpItem.streamUrl,
                            "title" to newRtmpItem.streamName,
                            "sid_type" to "0"
                        )
                    )
                    fragment.viewModel.updateRtmpItem(newRtmpItem)
                }
                fragment.dismissAllowingStateLoss()
            }
        }
    }
}

/** The settings dialog's quick-fill and save actions, named from the views that use them. */
typealias RtmpSettingActionListener = RtmpSettingClickListener
