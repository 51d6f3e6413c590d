package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * The exported user beauty config: the data sections with their version and query time.
 */
@Keep
data class UserConfigWrapper(
    val baseResp: BaseResp?,
    val yyData: YYData?,
    val yyDataFlat: YYDataFlat?,
    val version: String?,
    val visualEffect: VisualEffect?,
    val queryTs: String?
) {
    fun toJsonString(): String = Gson().toJson(this)
}
