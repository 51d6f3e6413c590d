/*
 * True only when switch info is present and open and a color option is chosen.
 */
package tv.athena.live.beauty.ui.matting.view.list

import tv.athena.live.beauty.component.matting.data.ColorOptType
import unnamed.GreenMattingSwitchInfo
internal suspend fun isGreenMattingEnabled(
    switchInfo: GreenMattingSwitchInfo?,
    colorOptType: ColorOptType?
) = switchInfo?.open == true && colorOptType != null
