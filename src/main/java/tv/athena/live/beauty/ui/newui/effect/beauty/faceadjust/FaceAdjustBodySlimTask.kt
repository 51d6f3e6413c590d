/*
 * Shows the body-slim bubble tip on the fragment when run, but only while the fragment still has
 * an activity and its coroutine scope is active. The display call itself is launched inside that
 * scope.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import unnamed.BeautyLog
import unnamed.FragmentScopeHelper

private class FaceAdjustBodySlimTask(val fragment:FaceAdjustEffectFragment):Runnable{
    override fun run() {
        if (fragment.activity != null && FragmentScopeHelper.getScope(fragment).isActive){
            BeautyLog.logInfo("FaceAdjustEffectFragment","[showBodySlimParamBubbleTip] body slim scroll and need show bubble")
            FragmentScopeHelper.getScope(fragment).launch {
                fragment.displayBodySlimBubbleTip()
            }
        }
    }
}
