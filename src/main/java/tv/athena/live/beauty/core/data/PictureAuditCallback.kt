/*
 * Listener that pushes each successful picture-audit unicast body's rsp into the given state flow.
 */
package tv.athena.live.beauty.core.data

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import unnamed.SuccessListener

internal class PictureAuditCallback(private val flow: MutableStateFlow<Lpfm2ClientLiveinfo.PictureAuditUnicast?>) :
    SuccessListener<Lpfm2ClientLiveinfo.PictureAuditUnicast> {
    override fun onSuccess(body: SuccessBody<Lpfm2ClientLiveinfo.PictureAuditUnicast>) {
        // tryEmit never fails on a MutableStateFlow, and a value equal to the current one is not
        // delivered again.
        flow.tryEmit(body.rsp)
    }
}
