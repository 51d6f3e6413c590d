/*
 * Opens the account picker. buildPickerItems supplies the entries, and the shared selection and
 * confirm handlers are attached before the dialog is shown under its own "NewRtmpAccountPicker"
 * tag.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

/** 添加账号：弹出平台选择 */
internal class AddAccountFunction(
    private val receiver: NewRtmpLiveFragment
) : Function0<Unit> {

    override fun invoke() = with(receiver) {
        val items = buildPickerItems()
        val onPlatformSelected = platformSelectedHandler(receiver)
        val onConfirm = platformConfirmHandler(receiver)
        val picker = PlatformPickerParams()
        picker.platforms = items
        picker.onPlatformSelected = onPlatformSelected
        picker.onConfirm = onConfirm
        showPlatformPickerDialog(picker, "NewRtmpAccountPicker")
    }
}
