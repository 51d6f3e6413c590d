package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

/**
 * The offline config entry: mode == 1 puts the beauty data in offline mode.
 */
@Keep
data class BeautyOfflineMode(val mode: Int = 0)
