package tv.athena.live.beauty.ui.matting.model

import tv.athena.live.beauty.component.matting.data.ColorOptType

/**
 * One row of the green-matting settings lists that GreenMattingSettingViewModel builds: an icon,
 * a title and the action run when the row is tapped.
 */
abstract class GreenMattingSettingItem {
    var iconId: Int = 0
    var title: String? = null
    var onItemClick: (() -> Unit)? = null
}

/** The green-matting on/off switch. */
class SwitchItem : GreenMattingSettingItem() {
    var checked: Boolean = false
}

/** The placeholder picker row of the first list. */
class PickerItem : GreenMattingSettingItem()

/** The back header of the colour list. */
class SecondHeaderItem : GreenMattingSettingItem()

/** A key-colour choice: a fixed colour, AI detection or manual picking, told apart by optType. */
class ColorItem : GreenMattingSettingItem() {
    var color: String? = null
    var optType: ColorOptType? = null
}
