/*
 * Wraps a BeautyHistoryOptFragment for the history adapter without adding members.
 */
package unnamed

import tv.athena.live.beauty.component.ui.newui.effect.history.opt.BeautyHistoryOptFragment

class EffectHistoryProvider(val effectHistory: BeautyHistoryOptFragment) {

}
