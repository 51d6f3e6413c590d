/*
 * Response holder with code, message, a string payload and a nullable string-to-string extendMap.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import java.util.HashMap

@Keep
data class UseEncryEffectData(
    val code: Int,
    val message: String,
    val data: String,
    val extendMap: HashMap<String, String>?
)
