/*
 * Supplies fixed defaults for BeautyConfigBase through constant getters. These cover production
 * and test hosts, the panel tab order, and integer switches. All switches are 0 except
 * defaultExpendFaceList and intelligentGuideNeedAwaitBiz, which are 1. Because the class is open,
 * a subclass can override a single property and inherit the rest.
 */
package unnamed

open class DefaultBeautyConfig : BeautyConfigBase() {

	override val bzPreviewTouchEventConsume: Boolean
		get() = true

	// The setting beauty.ovo.url (a system property) names the server instead.
	override val productHost: String
		get() = System.getProperty("beauty.ovo.url") ?: "https://ovo-web.vendor.example"

	override val testHost: String
		get() = "https://ovo-web-test.vendor.example"

	/**
	 * Tab keys are given as one comma-separated string, with beauty first, then styleup, then
	 * filter.
	 */
	override val beautyEffectPanelTabsSort: String
		get() = "beauty,styleup,filter"

	override val disableIntelligentShape: Int
		get() = 0
	override val styleUpListGravity: Int
		get() = 0

	override val filterListGravity: Int
		get() = 0

	override val beautyEffectPanelDefaultIndex: Int
		get() = 0

	override val hiddenAllBubbleTip: Int
		get() = 0

	override val hiddenShapeSectionName: Int
		get() = 0

	override val hiddenFilterTitle: Int
		get() = 0

	override val hiddenStyleUpTitle: Int
		get() = 0

	/**
	 * One of only two integer settings here that default to 1 rather than 0.
	 */
	override val defaultExpendFaceList: Int
		get() = 1

	override val intelligentGuideNeedAwaitBiz: Int
		get() = 1

	override val ignoreBodySlimTip: Int
		get() = 0

	/**
	 * Returns null, so this default sets no title show mode.
	 */
	override fun getBeautyItemTitleShowMode(): BeautyItemTitleShowMode? {
		return null
	}

	override val enableCameraZoomFunc: Boolean
		get() = true
}
