/*
 * On each identified frame, checks the body result codes in bodyDataArr.rets against the slim-body
 * and long-leg effects whose intensity is nonzero. Slim-body bad frames are counted here, and a
 * warning tip is shown or cleared through the manager's body config. Long-leg results are handed
 * to updateLongLegBodyBadTimes, and the frame's face count to updateFaceCount. Nothing else is
 * evaluated while dataReadyFlow is true.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifierListener

private const val TAG = "BodyEffectManage"

class BodyIdentifierListener (private val manager: BodyEffectManage): ICustomOriginIdentifierListener {
	override fun onIdentifyCustomData(
		originFrameData: FrameDataWrapper
	) {
		val bodyDataArr = originFrameData.frameData.bodyDataArr

		val rets = bodyDataArr.rets

		// A missing state, parameter map or key counts as intensity 0, meaning the effect is off
		// and is not checked.
		val hasSlimParam = (manager.bodyEffectRepository.bodyEffectFlow.value?.useParams?.value?.get("SlimBodyIntensity")?.curValue ?: 0f) != 0f
		val hasLongLegParam = (manager.bodyEffectRepository.bodyEffectFlow.value?.useParams?.value?.get("LongLegIntensity")?.curValue ?: 0f) != 0f

		val ignoreHandleStatus = manager.dataReadyFlow.value

		// The frame's face count feeds the manager's multi-person tip whatever the status.
		manager.updateFaceCount(originFrameData.frameData.faceFrameDataArr.faceCount)

		BeautyLog.logDebug(
			TAG,
			"[init] bodyDataArr rets:${rets.toList()}, ignoreHandleStatus:${ignoreHandleStatus}, hasSlimParam:${hasSlimParam}, hasLongLegParam:${hasLongLegParam}"
		)

		if (!ignoreHandleStatus) {
			if (hasSlimParam) {
				val isBad = rets.contains(5)
				BeautyLog.logDebug(TAG, "[updateSlimBodyBadTimes] isBad:${isBad}, mSlimBodyBadTimes:${manager.slimBodyBadTimes}")
				val warning = BodyWarning.SlimBad
				if (isBad) {
					// The tip is added on exactly the fifth consecutive bad frame (after four bad
					// frames, the fifth reaches 5); later bad frames keep counting without
					// re-adding it, and any good frame resets the count to 0 and removes the tip.
					manager.slimBodyBadTimes++
					if (manager.slimBodyBadTimes <= 5L) {
						if (manager.slimBodyBadTimes == 5L) {
							if (manager.getEffectTipsController()?.hasTips(warning) != true) {
								manager.getEffectTipsController()?.addTips(warning)
							}
						}
					}
				} else {
					manager.slimBodyBadTimes = 0L
					if (manager.getEffectTipsController()?.hasTips(warning) == true) {
						manager.getEffectTipsController()?.removeTips(warning)
					}
				}
			}
			if (hasLongLegParam) {
				// Long-leg treats result code 3 or 5 as bad, while slim-body reacts only to 5.
				if (rets.contains(3) || rets.contains(
						5)) {
					manager.updateLongLegBodyBadTimes(true)
				} else {
					manager.updateLongLegBodyBadTimes(false)
				}
			}
		}
	}
}
