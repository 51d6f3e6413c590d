/*
 * The guide flags in the private preference file "guide", which GuideViewModel keeps.
 */
package unnamed

typealias GuidePrefs = com.yy.yycampro.home.main.ui.guide.GuideViewModel
