/*
 * A channel's settings of the beauty panels (hosts, tab order, list layout, which titles and tips
 * are hidden, face list and intelligent-shape behaviour); DefaultBeautyConfig gives the defaults.
 */
package unnamed

abstract class BeautyConfigBase {
    abstract val bzPreviewTouchEventConsume: Boolean
    abstract val productHost: String
    abstract val testHost: String
    abstract val beautyEffectPanelTabsSort: String
    abstract val disableIntelligentShape: Int
    abstract val styleUpListGravity: Int
    abstract val filterListGravity: Int
    abstract val beautyEffectPanelDefaultIndex: Int
    abstract val hiddenAllBubbleTip: Int
    abstract val hiddenShapeSectionName: Int
    abstract val hiddenFilterTitle: Int
    abstract val hiddenStyleUpTitle: Int
    abstract val defaultExpendFaceList: Int
    abstract val intelligentGuideNeedAwaitBiz: Int
    abstract val ignoreBodySlimTip: Int
    abstract val enableCameraZoomFunc: Boolean

    abstract fun getBeautyItemTitleShowMode(): BeautyItemTitleShowMode?

    @get:JvmName("beautyItemTitleShowMode")
    val beautyItemTitleShowMode get() = getBeautyItemTitleShowMode()
}
