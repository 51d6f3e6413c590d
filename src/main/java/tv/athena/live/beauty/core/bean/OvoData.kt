/*
 * Response holder with a status code, message and list of effect groups.
 */
package tv.athena.live.beauty.core.bean

import androidx.annotation.Keep
import tv.athena.live.beauty.core.tempdata.EffectGroup

@Keep
data class OvoData(
    val code: Int,
    val msg: String,
    val data: List<EffectGroup>
)
