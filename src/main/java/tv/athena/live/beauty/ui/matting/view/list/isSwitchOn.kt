/*
 * True when switch info is present and open and the row is selected.
 */
package tv.athena.live.beauty.ui.matting.view.list

import unnamed.GreenMattingSwitchInfo
internal suspend fun isSwitchOn(
    switchInfo: GreenMattingSwitchInfo?,
    curSelected: Boolean
) = switchInfo?.open == true && curSelected
