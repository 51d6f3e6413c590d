/*
 * Handles a successful audit unicast. A null response is ignored. Any other response is logged
 * with its screen text id, audit type and message. Only audit type 1 emits a
 * CoreMaterialAuditResult carrying that id into dataHolder.stickerStateFlow; every other type is
 * only logged and has no further effect.
 */
package unnamed

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import tv.athena.live.beauty.core.data.ScreenTextUtil
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import java.util.Objects

class AuditUnicastListener(private val dataHolder: ScreenTextUtil) :
    SuccessListener<Lpfm2ClientScreentext.AuditUnitcast> {

    override fun onSuccess(body: SuccessBody<Lpfm2ClientScreentext.AuditUnitcast>) {
        val auditUnicast = body.rsp
        auditUnicast?.let {
            LogUtil.appendAndLog(
                StringBuilder("registerAuditUnicast: onBroadcast id = ").append(it.screenTextMsg.id)
                    .append("; auditType = ").append(it.auditType).append(" message = "),
                it.message,
                "ScreenTextUtil"
            )
            when (it.auditType) {
                1 -> {
                    dataHolder.stickerStateFlow.tryEmit(
                        CoreMaterialAuditResult(
                            Objects.requireNonNull(
                                it.screenTextMsg.id
                            )
                        )
                    )
                }
            }
        }
    }
}
