/*
 * Sends a LowQualityReq; the LowQualityRsp comes back through a BeautyResponseCallback.
 */
package tv.athena.live.beauty.innovation.adapter.api

import androidx.annotation.Keep
import com.yy.lpfm2.smart.book.domain.pb.nano.Lpfm2ClientSmartbook
import unnamed.BeautyResponseCallback

@Keep
interface ISmartBookApi {
    /**
     * 上报低质量信息
     */
    fun reportLowQuality(
        req: Lpfm2ClientSmartbook.LowQualityReq,
        callback: BeautyResponseCallback<Lpfm2ClientSmartbook.LowQualityRsp>
    )
}
