/*
 * Captures the type List<EffectGroup?>? so Gson can deserialize JSON into a list of effect groups.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import tv.athena.live.beauty.core.tempdata.EffectGroup

class EffectGroupListTypeToken : TypeToken<List<EffectGroup?>?>()
