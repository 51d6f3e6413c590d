/*
 * Wraps an optional next view event handler and forwards each event it overrides to that handler
 * unchanged. In addition, it reports a cancel to the inner handler with the stored web context.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.payapi.bean.BannerConfigItem

import tv.athena.revenue.payui.model.PayViewInfo
import tv.athena.revenue.payui.view.AbsViewEventHandler
import tv.athena.revenue.payui.view.dialog.PayDialogType

/**
 * 用于监听存在页面退出情况的虚拟event
 */
public class WebPayCancelHandlerProxy(@JvmField val webContext: String,
                                      @JvmField val innerViewEventHandler: IWebPayCancelHandler,
                                      @JvmField val nextViewEventHandler: AbsViewEventHandler?) :
    AbsViewEventHandler() {
    /**
     * Set on the first PAY_NONE_DIALOG and never reset here, so later closes seen by the same
     * proxy are not reported again.
     */
    @JvmField
    var cancelNotified = false

    override fun onBannerClick(bannerInfo: BannerConfigItem.BannerInfo?) {
        nextViewEventHandler?.onBannerClick(bannerInfo)
    }

    override fun onDialogSizeChanged(width: Int, height: Int) {
        nextViewEventHandler?.onDialogSizeChanged(width, height)
    }

    override fun onHandleUrl(url: String?) {
        nextViewEventHandler?.onHandleUrl(url)
    }

    override fun onInterceptView(info: PayViewInfo): Boolean {
        // With no next handler, the base class decides whether the view is intercepted.
        return nextViewEventHandler?.onInterceptView(info) ?: super.onInterceptView(info)
    }

    override fun onPayInfo(code: Int, msg: String?) {
        nextViewEventHandler?.onPayInfo(code, msg)
    }

    // reports the cancel once, when the dialog state turns to PAY_NONE_DIALOG
    override fun onViewStateChange(state: PayDialogType) {
        // The inner handler hears the cancel before the next handler sees the state change.
        if (PayDialogType.PAY_NONE_DIALOG == state && !cancelNotified) {
            cancelNotified = true
            innerViewEventHandler.onDialogCancel(webContext)
        }
        nextViewEventHandler?.onViewStateChange(state)
    }
}
