/*
 * Keeps every active screen-text material in a map keyed by material id. Each setScreenTextV2 call
 * adds, updates or removes one entry and then sends the complete current set in a single request,
 * overwriting what was sent before. The call suspends until the callback passed to screenTextApi
 * resumes the continuation.
 */
package tv.athena.live.beauty.core.data

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.CoreMaterialAuditResult
import unnamed.ScreenTextCallback

class ScreenTextUtil(screenTextApi: IScreenTextApi?) {

    companion object {
        private const val TAG = "ScreenTextUtil"
    }

    val screenTextApi = screenTextApi

    /** Key of the audit unicast registration, if one was made; cleared on release. */
    var auditUnicastKey: String? = null

    /** Key of the screen-text broadcast registration, if one was made; cleared on release. */
    var broadcastKey: String? = null

    var currentData: String? = null

    var currentId: String? = null

    val stickerStateFlow = MutableStateFlow(CoreMaterialAuditResult("-1"))

    val requestFlow = MutableStateFlow<Any?>(null)

    /**
     * The only record of which materials are active. Each request is rebuilt from it, so removing
     * an id here drops that material from the next request.
     */
    private val screenTextHistory: HashMap<String, ScreenTextWrapper> by lazy {
        HashMap<String, ScreenTextWrapper>()
    }

    /** The active materials by id; clearing it drops them all from the next request. */
    fun getCache(): HashMap<String, ScreenTextWrapper> = screenTextHistory

    /** 覆盖式写公屏，每次请求都传入全部素材列表 */
    suspend fun setScreenTextV2(content: String?, id: String, statisticalJson: String?) =
        suspendCancellableCoroutine { cont ->
            if (screenTextApi == null) {
                BeautyLog.logInfo(TAG, "setScreenTextV2: screenTextApi is null, id=$id")
                cont.resume(ApiResult.Failure(-1, "screenTextApi null"))
                return@suspendCancellableCoroutine
            }
            var newItemList = ArrayList<ScreenTextWrapper>()
            // An empty content or statistics JSON means delete. Example: with history {A} and a
            // call ("x", "B", "{}"), the request holds A and B. A following call (null, "A", ...)
            // sends only B.
            if (statisticalJson.isNullOrEmpty() || content.isNullOrEmpty()) {
                // 删除当前贴纸逻辑
                BeautyLog.logInfo(TAG, "setScreenTextV2: remove sticker: $id, $content")
                screenTextHistory.remove(id)
                newItemList.addAll(screenTextHistory.values.toList())
            } else {
                var currentItem = screenTextHistory.remove(id)
                if (currentItem == null) {
                    currentItem = ScreenTextWrapper()
                    currentItem.materialContent = content
                    currentItem.materialId = id
                    currentItem.json = statisticalJson
                }
                currentItem.apply {
                    materialId = id
                    materialContent = content
                    json = statisticalJson
                }
                newItemList.addAll(screenTextHistory.values.toList())
                // HashMap gives no fixed order, but the item just added or updated is always
                // placed last in the request.
                newItemList.add(currentItem)
                BeautyLog.logInfo(TAG, "setScreenTextV2: addOrUpdate sticker: $id, $content")
                screenTextHistory[id] = currentItem
            }

            val req = Lpfm2ClientScreentext.SetScreenTextReq()
            req.screenTextType = 1
            // Sized from the updated history, which matches newItemList in both branches. Every
            // item, changed or not, is stamped with the send time.
            val screenTextList = Array(screenTextHistory.size) {
                val item = newItemList[it]
                Lpfm2ClientScreentext.ScreenText().apply {
                    this.id = item.materialId
                    this.text = item.materialContent
                    this.data = item.json
                    this.timestamp = System.currentTimeMillis().toString()
                    BeautyLog.logInfo(TAG, "setScreenTextV2: item=$item")
                }
            }

            req.screenTexts = screenTextList
            BeautyLog.logInfo(TAG, "setScreenTextV2: req = $req")

            screenTextApi?.setScreenText(req, ScreenTextCallback(cont))
        }

    class ScreenTextWrapper {
        lateinit var materialContent: String
        lateinit var materialId: String
        var json: String? = null

        /**
         * Compares all three fields, so two wrappers with the same id but different content or
         * JSON are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScreenTextWrapper) return false

            if (materialContent != other.materialContent) return false
            if (materialId != other.materialId) return false
            if (json != other.json) return false

            return true
        }

        override fun hashCode(): Int {
            var result = materialContent.hashCode()
            result = 31 * result + materialId.hashCode()
            result = 31 * result + (json?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ScreenTextWrapper(materialContent=$materialContent, materialId=$materialId, json=$json)"
        }
    }
}
