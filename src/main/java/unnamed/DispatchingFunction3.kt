/*
 * Routes one three-argument call to one of eight behaviours chosen by n, casting k and the
 * arguments to the types that branch expects. Some branches forward to coroutine library helpers.
 * Others update screen state: they keep a selection in step when an item moves, apply a chosen
 * phone area code, report and apply a resource toggle, or record voice audition progress. An n
 * that does not match its argument types fails at the first cast.
 */
package unnamed

import android.text.InputFilter
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.login.main.LoginActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.selects.SelectInstance
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl
import tv.athena.klog.api.KLog

class DispatchingFunction3(
    @JvmField val k: Any?,
    @JvmField val n: Int
) : (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(second: Any?, third: Any?, fourth: Any?): Any? =
        when(n) {
            // Branch 0: when an item moves, the stored selection follows it only if it is the
            // selected item, and an unchanged position does nothing.
            0 -> {
                (k as AllWidgetsPreviewFragment).run {
                    val before = second as Int
                    val now = third as Int
                    val item = fourth as ResourceItem
                    if (before != now) {
                        if (item == selectedItem) {
                            selectedPosition = now
                        }
                    }
                    Unit
                }
            }
            // Branches 1, 2, 4 and 6 pass the arguments straight to the library's static helpers,
            // with k as the receiver or handler.
            1 -> BufferedChannel.b(k as BufferedChannel<*>, second as SelectInstance<*>, third, fourth)
            2 -> CancellableContinuationImpl.a(
                k as (Throwable) -> Unit, second as Throwable, third, fourth as CoroutineContext)
            // Branch 3 applies an area code pick. Choosing the code already in countryCode changes
            // nothing.
            3 -> {
                (k as LoginActivity).run {
                    val cur = second as String
                    val code = third as String
                    val lengths = fourth as List<Int>
                    if (code != countryCode) {
                        countryCode = code
                        // An empty length list falls back to 11 digits for "+86" and to no lengths
                        // otherwise; e.g. "+86" with [] gives [11].
                        validPhoneLengths = lengths.ifEmpty {
                            if (cur == "+86") listOf(11) else emptyList()
                        }
                        binding?.protocolText?.setText(cur)
                        KLog.i(
                            "LoginActivity",
                            "onAreaCodeSelected: $cur, udbCode=$code, numberLengths=$validPhoneLengths")
                        // With no known lengths the input is capped at 15 characters; with [11] it
                        // is capped at 11.
                        val maxLength = validPhoneLengths.maxOrNull() ?: 15
                        binding?.phoneInput?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
                        // The length filter limits only new input, so longer existing text is
                        // trimmed here; e.g. 13 characters with a cap of 11 lose the last 2.
                        binding?.phoneInput?.text?.run {
                            if (length > maxLength) {
                                delete(maxLength, length)
                            }
                        }
                    }
                    Unit
                }
            }
            4 -> MutexImpl.c(k as MutexImpl, second as SelectInstance<*>, third, fourth)
            // Branch 5 reports a resource being enabled or disabled and then adds or removes it in
            // the home workspace. It yields false when the current activity is not HomeActivity or
            // has no workspace view.
            5 -> {
                (k as ResourceLibrarySharedFragment).run {
                    val id = second as Long
                    val enable = third as Boolean
                    val item = fourth as ResourceItem
                    (ActivityHolder.current as? HomeActivity)
                        ?.workspaceView?.let { workspaceView ->
                            val delayLabelType = when (item.playInfo?.showType) {
                                ShowType.DirectOnScreen.value -> 0
                                ShowType.GestureTrigger.value -> 1
                                ShowType.EventTrigger.value -> 2
                                else -> -1
                            }
                            // Each gesture value is lowered by one before joining, e.g. 1 and 3
                            // become "0,2"; missing play info or an empty list gives "".
                            val gestureEventTypes = (item.playInfo?.gestureEventTypes
                                ?.map {
                                    (it.value - 1).toString()
                                }
                                ?.joinToString(",")) ?: ""
                            // A resource type missing from the type list is reported as index 0.
                            val type = ResourceListHolder
                                .typeList().indexOf(resourceType)
                                .let { index ->
                                    (if (index < 0) 0 else index)
                                }
                            // use_ste is inverted, 0 when enabled and 1 when disabled. Without
                            // play info, duration and delay are sent as the text "null".
                            StatisticsReporter2.reportEvent(
                                "60142616",
                                hashMapOf(
                                    "use_ste" to (if (enable) 0 else 1).toString(),
                                    "mtr_id" to id.toString(),
                                    "mtr_type" to type.toString(),
                                    "trgr_gest" to gestureEventTypes,
                                    "trgr_scene_type" to delayLabelType.toString(),
                                    "play_dr_ms" to item.playInfo?.showTime.toString(),
                                    "adj_item_value" to item.playInfo?.delayTime.toString()
                                )
                            )

                            // Only the direct on-screen scene counts as no delay; gesture, event
                            // and unknown scenes all report "1".
                            val delay = if (delayLabelType == 0) {
                                "0"
                            } else {
                                "1"
                            }
                            MetricsReportUtils.reportReturnCodeWithDefaults(
                                6,
                                "mtrl/material/apply", 0L,
                                null,
                                hashMapOf(
                                    "materialID" to "$id",
                                    "materialType" to ResourceTypeUtils.toTypeString(resourceType),
                                    "enabled" to "$enable",
                                    "triggerScene" to delay,
                                    "gestures" to gestureEventTypes,
                                    "duration" to "${item.playInfo?.showTime}",
                                    "delay" to "${item.playInfo?.delayTime}"
                                )
                            )

                            //处理添加和删除
                            if (enable) {
                                workspaceView.addResourceItem(item)
                            } else {
                                workspaceView.deleteWidget(item)
                                // After a delete the branch yields true whatever deleteWidget
                                // does.
                                true
                            }
                        } ?: false
                }
            }
            6 -> SemaphoreAndMutexImpl.a(
                k as SemaphoreAndMutexImpl, second as Throwable, third as Unit, fourth as CoroutineContext)
            else -> {
                // Any n outside 0 to 6 lands here. The state is updated atomically, and audition
                // and position are written only while the effect is still the selected one, so
                // progress for a deselected effect is dropped.
                val type = k as VoiceChangerManager
                val effect = second as VoiceChangerEffect
                val audition = third as VoiceChangerAuditionState
                val position = fourth as Long
                type.stateHolder.stateFlow.update {
                    if (it.selectedId == effect.id) {
                        it.copy(audition = audition, recordMillis = position)
                    } else {
                        it
                    }
                }
            }
        }

}
