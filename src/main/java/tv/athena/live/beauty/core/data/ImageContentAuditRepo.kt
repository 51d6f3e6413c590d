/*
 * Bridges the live room's picture-audit unicast into the public auditFlow and declares the audit
 * request and result shapes. Construction launches a coroutine in scope that registers a callback,
 * relays its values, and unregisters when that coroutine ends.
 */
package tv.athena.live.beauty.core.data

import androidx.annotation.Keep
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import unnamed.BeautyLog
import unnamed.LogUtil

/**
 * 仓库类：审核
 */
class ImageContentAuditRepo(
    val scope: CoroutineScope,
    val config: ILiveBeautyConfig,
    val roomInfoApi: ILiveRoomInfoApi?,
) {
    companion object {
        private const val LOG_TAG = "ImageContentAuditRepo"
    }

    /**
     * 注册检测广播的key
     */
    private var registrationKey: String? = null

    /**
     * Starts null and mirrors every value from the registration's private flow, including that
     * flow's initial null.
     */
    val auditFlow = MutableStateFlow<Lpfm2ClientLiveinfo.PictureAuditUnicast?>(null)

    init {
        scope.launch {

            //广播
            val rsp = MutableStateFlow<Lpfm2ClientLiveinfo.PictureAuditUnicast?>(null)
            // When roomInfoApi is null, s is null too, so only an error is logged and rsp keeps
            // its null value.
            val s = roomInfoApi?.registerPictureAuditUnitcast(PictureAuditCallback(rsp))

            if (s != null) {
                registrationKey = s
                BeautyLog.logInfo(
                    LOG_TAG,
                    "registerPictureAuditUnitcast: key=$s"
                )
            } else {
                BeautyLog.logError(
                    LOG_TAG,
                    "registerPictureAuditUnitcast: ignore"
                )
            }

            // A StateFlow never completes, so this collect suspends until the scope is cancelled,
            // which is what triggers the unregister below.
            rsp.collect {
                auditFlow.emit(it)
            }
        }.invokeOnCompletion {
            LogUtil.logKey(StringBuilder("unRegisterLiveRoomInfoBroadcast: key="), registrationKey, LOG_TAG)
            // Runs however the coroutine ends, and unregisters only if a key was stored.
            registrationKey?.let {
                roomInfoApi?.unRegisterLiveRoomInfoBroadcast(it)
            }
        }
    }

    @Keep
    data class AuditSubmitResult(
        val code: Int?,
        val message: String?,
        var data: Data? = null
    ) {
        @Keep
        data class Data(
            var serail: String?
        )
    }


    @Keep
    data class AuditSwitchResult(
        val code: Int?,
        val message: String?,
        val data: Data?
    ) {
        @Keep
        data class Data(
            var auditOpen: Boolean?
        )
    }

    @Keep
    data class AuditQueryReq(val serials: List<String>)

    @Keep
    data class AuditQueryResult(
        val code: Int?,
        val message: String?,
        val data: Data? = null
    ) {
        @Keep
        data class Data(
            val nextIntervalBySecond: Long?,
            val auditResults: List<Item>?
        )

        @Keep
        data class Item(
            var serial: String?,
            var status: Int?
        )
    }
}
