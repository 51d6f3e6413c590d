/*
 * Request parameters for reporting a Google payment error, adding a payload string to the fields
 * inherited from RequestParams.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams

/**
 * 上报谷歌支付错误额外参数Body.
 *
 */
open class ReportGoogleErrorSubReqParams : RequestParams() {

    /**
     * 谷歌支付错误详情.
     */
    var payload: String? = null

    /**
     * Prints the inherited request fields together with payload; a null payload prints as null.
     */
    override fun toString(): String {
        return "ReportGoogleErrorSubReqParams{" +
                "cmd=" + cmd +
                ", uid=" + uid +
                ", appId=" + appId +
                ", usedChannel=" + usedChannel +
                ", seq=" + seq +
                ", payload=" + payload +
                ", expand=" + expand +
                '}'.toString()
    }
}
