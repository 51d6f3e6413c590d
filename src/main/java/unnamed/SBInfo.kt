/*
 * Carries optional display settings for a beauty panel. A null field means the setting was not
 * given. Boolean flags default to false, so each feature stays shown unless a flag turns it off.
 */
package unnamed

/**
 * The data class copy is shallow, so copies share the same defaultExpendFaceList instance.
 */
data class SBInfo(
    //默认展开的人脸标签
    val defaultExpendFaceList: MutableList<String>? = null,
    //是否忽略身材调整的提示框
    val ignoreBodySlimTip: Boolean? = null,
    //是否隐藏智能形体
    val disableIntelligentShape: Boolean = false,
    //美型tab的二级tab是否隐藏分组标题
    val hiddenShapeSectionName:Boolean = false,
    //配置美型标题是否展示
    val shapeTitleShowMode:String? = null,
    //风格tab是否隐藏风格标题
    val hiddenStyleUpTitle:Boolean = false,
    //滤镜tab是否隐藏滤镜标题
    val hiddenFilterTitle:Boolean = false,
    //是否隐藏所有气泡提示
    val hiddenAllBubbleTip: Boolean = false,
    //风格Tab中子列表居中还是居左
    val styleUpListGravity: Int? = null,
    //滤镜Tab中子列表居中还是居左
    val filterListGravity: Int? =null,
    //默认展开的美颜模块
    val beautyEffectPanelDefaultIndex:Int?=null,
)
