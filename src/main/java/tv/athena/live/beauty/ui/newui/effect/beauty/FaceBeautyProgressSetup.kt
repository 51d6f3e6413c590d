/*
 * Ends the edit of the view model's current effect item. It reports the change to statistics,
 * updates the body-shaping tips, then records the item's percent as the new baseline.
 * FaceBeautyProgressSetup is a no-argument callable that logs the item and passes it, together
 * with beautyComponent, to endEditItemOnChange. It does nothing when the fragment has no view
 * model. Most reports depend on whether the percent crosses zero between calls. That is why
 * lastEffectPercent is only written at the very end.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import unnamed.hasLiveRepository
import unnamed.EditEffectItem
import unnamed.BodyWarning
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel
import unnamed.NameFormatter
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

internal class FaceBeautyProgressSetup(private val fragment: BeautyEffectViewPageFragment) :
    () -> Unit {
    override fun invoke() {
        LogWrapper.debug(
            "BeautyEffectViewPageFragment",
            "[collectProgressOnFaceBeauty]setUpProgress, curEditEffectItem:${fragment.viewModel?.curEditEffectItem?.value}"
        )
        fragment.viewModel?.apply {
            // The item is read as it is at this moment; endEditItemOnChange treats it as the item
            // whose edit is ending.
            val ev = curEditEffectItem.value
            endEditItemOnChange(ev, beautyComponent)
        }
    }
}

/**
 * Compares oldEditItem's curPercent with its lastEffectPercent to decide which reports and tips
 * apply, then stores curPercent as lastEffectPercent; a null item does nothing at all.
 */
internal inline fun BeautyEffectViewPageViewModel.endEditItemOnChange(oldEditItem: EditEffectItem?, componentViewModel: BeautyComponentViewModel) {
        oldEditItem?.apply {
            LogWrapper.debug(
                "BeautyEffectViewPageViewModel",
                StringBuilder("endEditItemOnChange: title=").append(title).append(", isMixedType=").append(isMixedConfig()).append(
                    ", paramName:"
                ).append(paramName)
                    .append("，effectType=").append(effectType)
                    .append("，mLastEffectPercent=").append(lastEffectPercent)
                    .append(", cur=").append(curPercent)
                    .toString()
            )
            // Beauty items report progress on each call and apply or cancel only on a zero
            // crossing: 0.3 to 0 cancels, 0 to 0.5 applies, 0.3 to 0.5 only reports progress.
            if (isBeauty()) {
                componentViewModel.statisticsReport?.apply {
                    setBasicBeautyProgress(
                        title,
                        index,
                        curPercent
                    )
                }
                // Exact float comparison; an unchanged percent skips the apply and cancel reports
                // but still records the baseline below.
                if (curPercent == lastEffectPercent) {
                    LogWrapper.debug("BeautyEffectViewPageViewModel", "not change return:")
                } else if (curPercent == 0f) {
                    // 完全关闭
                    componentViewModel.statisticsReport?.apply {
                        cancelBasicBeauty(index, title, paramName, curPercent, false)
                    }
                } else if (lastEffectPercent == 0f) {
                    // 开启一个效果
                    LogWrapper.debug("BeautyEffectViewPageViewModel", "[endEditItemOnChange] slim start apply")
                    componentViewModel.statisticsReport?.apply {
                        applyBasicBeauty(
                            curPercent,
                            index,
                            title,
                            paramName,
                            false,
                        )
                    }
                }
            } else {
                // 美体美形
                if (effectType == "BODY") {
                    // Body items only; 0.8 is the threshold, so 0.8 counts as too high and 0.79
                    // does not.
                    val curPercent = curPercent
                    LogWrapper.debug(
                        "BeautyEffectViewPageViewModel",
                        "[handleBodyEdit] paramName:$paramName, curPercent:$curPercent"
                    )
                    val isSlimBody = paramName == "SlimBodyIntensity"
                    val isLongLeg = paramName == "LongLegIntensity"
                    if (curPercent >= 0.8f) {
                        // Parameters other than slim body and long leg get the too-high tip at
                        // once, without checking the stored flag.
                        if (!isSlimBody && !isLongLeg) {
                            val repository = this@endEditItemOnChange.getEffectPanel()
                            // BodyWarning.BodyParamsTooHigh is one shared instance, so its paramName
                            // is set to the current item before it is added.
                            BodyWarning.BodyParamsTooHigh.paramName = paramName
                            repository.addTips(BodyWarning.BodyParamsTooHigh)
                        } else {
                            // Slim body and long leg show the too-high tip while their
                            // per-parameter preference flag is false (its default); once it is
                            // true they show their first-use guide instead.
                            val hasTooHighTip = getDefaultSharedPreferences()
                                .getBoolean("sp_key_body_param_too_high_pre_key_$paramName", false)
                            LogWrapper.debug(
                                "BeautyEffectViewPageViewModel",
                                "[handleBodyEdit] paramName:$paramName, check hasTooHighTip:$hasTooHighTip"
                            )
                            if (!hasTooHighTip) {
                                BodyWarning.BodyParamsTooHigh.paramName = paramName
                                this@endEditItemOnChange.getEffectPanel().addTips(BodyWarning.BodyParamsTooHigh)
                            } else if (isSlimBody) {
                                this@endEditItemOnChange.getEffectPanel().addTips(BodyWarning.SlimFirstUseGuide)
                            } else if (isLongLeg) {
                                this@endEditItemOnChange.getEffectPanel().addTips(BodyWarning.LongLegFirstUseGuide)
                            }
                        }
                    } else {
                        // Below the threshold the too-high tip is removed if it is showing, with
                        // paramName set first just as when it was added.
                        if (this@endEditItemOnChange.getEffectPanel().hasTips(BodyWarning.BodyParamsTooHigh)) {
                            val repository = this@endEditItemOnChange.getEffectPanel()
                            BodyWarning.BodyParamsTooHigh.paramName = paramName
                            repository.removeTips(BodyWarning.BodyParamsTooHigh)
                        }
                        // Under the threshold, slim body and long leg get their first-use guide
                        // whatever the stored flag holds.
                        if (isSlimBody) {
                            this@endEditItemOnChange.getEffectPanel().addTips(BodyWarning.SlimFirstUseGuide)
                        } else if (isLongLeg) {
                            this@endEditItemOnChange.getEffectPanel().addTips(BodyWarning.LongLegFirstUseGuide)
                        }
                    }
                }
                // Every non-beauty item reaches this branch, body items included. Mixed configs
                // report the adjusted value as an event on each call. On a zero crossing they
                // apply or cancel both the simple item and each of its underlying params.
                if (isMixedConfig()) {
                    componentViewModel.statisticsReport?.apply {
                        val percent = curPercent
                        LogWrapper.info("BeautyStatisticsReport", "[simpleBeautySetProgress] $title, $percent")
                        // The event carries the formatted title, the percent as text, the
                        // live-repository state and the version type.
                        reportProvider.reportEvent(
                            "bty51002",
                            "0023",
                            mapOf(
                                "adj_item_name" to NameFormatter.format(title),
                                "adj_num" to percent.toString(),
                                "live_ste" to beautyEnv.hasLiveRepository(),
                                "ver_type" to getVerType()
                            )
                        )
                    }
                    // Only a move from a non-zero percent to exactly zero counts as switching the
                    // item off.
                    if (curPercent == 0f && lastEffectPercent != 0f) {
                        componentViewModel.statisticsReport?.apply {
                            cancelSimpleBeauty(
                                curPercent,
                                index,
                                title,
                                null,
                                false
                            )
                        }
                        // 全部设置为0，相当于关闭了美型的
                        this@endEditItemOnChange.getCurEditKind()?.curFaceEffect?.value?.paramsFlow?.value?.entries?.forEach {
                            componentViewModel.statisticsReport?.apply {
                                // Params are found in the effect map under the version prefix plus
                                // their param name; a param with no entry is skipped and gets no
                                // report.
                                getEffectMap()[getBeautyVersionPrefix() + it.value.paramName]?.apply {
                                    cancelBasicBeauty(
                                        id,
                                        name,
                                        it.value.paramName,
                                        it.value.curValue,
                                        false,
                                        true,
                                        null,
                                        true
                                    )
                                }
                            }
                        }
                    }
                    // The reverse of the off case: going from 0 to non-zero applies the simple
                    // item, then each param at its own curValue.
                    if (lastEffectPercent == 0f && curPercent != 0f) {
                        //当做美型项开启了
                        componentViewModel.statisticsReport?.apply {
                            applySimpleBeauty(
                                title,
                                index,
                                curPercent
                            )
                        }
                        this@endEditItemOnChange.getCurEditKind()?.curFaceEffect?.value?.paramsFlow?.value?.entries?.forEach {
                            componentViewModel.statisticsReport?.apply {
                                getEffectMap()[getBeautyVersionPrefix() + it.value.paramName]?.apply {
                                    applyBasicBeauty(
                                        it.value.curValue,
                                        id,
                                        name,
                                        it.value.paramName,
                                        true
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Non-mixed items report progress on each call and apply or cancel on the same
                    // zero crossings as mixed ones, for the single param only.
                    componentViewModel.statisticsReport?.apply {
                        setBasicBeautyProgress(
                            title,
                            index,
                            curPercent
                        )
                    }
                    if (lastEffectPercent == 0f && curPercent != 0f) {
                        componentViewModel.statisticsReport?.apply {
                            applyBasicBeauty(
                                curPercent,
                                index,
                                title,
                                paramName,
                                true
                            )
                        }
                    }
                    if (curPercent == 0f && lastEffectPercent != 0f) {
                        componentViewModel.statisticsReport?.apply {
                            cancelBasicBeauty(
                                index,
                                title,
                                paramName,
                                curPercent,
                                false,
                                true,
                                null,
                                false
                            )
                        }
                    }
                }
            }
            // Writing the baseline last means the checks above compare against the previous call's
            // percent; writing it earlier would make every change look unchanged.
            lastEffectPercent = curPercent
        }
}
