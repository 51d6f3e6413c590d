package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

/**
 * The "beauty_flat_config" entry: isWhite == 1 whitens the face by default.
 */
@Keep
data class EffectFaceWhiteConfig(val isWhite: Int = 0)
