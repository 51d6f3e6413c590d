/*
 * Wraps a BeautyHistoryOptFragment as a HistoryProvider without adding members.
 */
package unnamed

import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryOptFragment

class EffectHistoryProvider(val effectHistory: BeautyHistoryOptFragment) : HistoryProvider{

}
