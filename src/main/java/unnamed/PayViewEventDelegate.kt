/*
 * Wraps an optional view-event handler and forwards every callback to it. It also tells the
 * tracker once when the pay dialog reaches the none state.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.bean.BannerConfigItem
import tv.athena.revenue.payui.model.PayViewInfo
import tv.athena.revenue.payui.view.AbsViewEventHandler
import tv.athena.revenue.payui.view.dialog.PayDialogType

internal class PayViewEventDelegate(
    @JvmField val dialogKey: String?,
    @JvmField val tracker: PayDialogListener,
    @JvmField val delegate: AbsViewEventHandler?
) : AbsViewEventHandler() {
    /**
     * Guards the close notice, so repeated PAY_NONE_DIALOG changes report only the first to the
     * tracker.
     */
    @JvmField
    var dialogShown = false

    override fun onBannerClick(info: BannerConfigItem.BannerInfo?) {
        delegate?.onBannerClick(info)
    }

    override fun onDialogSizeChanged(width: Int, height: Int) {
        delegate?.onDialogSizeChanged(width, height)
    }

    override fun onHandleUrl(url: String?) {
        delegate?.onHandleUrl(url)
    }

    override fun onInterceptView(info: PayViewInfo?): Boolean {
        // With no delegate, the base class's default answer is returned.
        return delegate?.onInterceptView(info) ?: super.onInterceptView(info)
    }

    override fun onPayInfo(code: Int, message: String?) {
        delegate?.onPayInfo(code, message)
    }

    override fun onViewStateChange(type: PayDialogType?) {
        if (type == PayDialogType.PAY_NONE_DIALOG && !dialogShown) {
            dialogShown = true
            tracker.onPayDialogClosed(dialogKey)
        }
        // Forwarding runs after the close notice and also happens on the first PAY_NONE_DIALOG.
        delegate?.onViewStateChange(type)
    }
}
