/*
 * Implements one Function1 callback whose behaviour is chosen by actionId and applied to the
 * captured target. The branches do unrelated work: UI actions in fragments and activities, Ktor
 * client plugin installation, request and job completion, and small value adapters. Each branch
 * casts target and p1 without a check to the types it expects, so a caller must pair each id with
 * matching target and argument types or a ClassCastException is thrown. Side-effect branches
 * return Unit; the others hand a Long, String, future, Boolean or Pair back to the caller. Any id
 * outside 0..28 falls through to the PcLiveHomeFragment branch.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

import com.yy.base.yycampro.interactive.game.domain.pb.nano.StreamingStatus
import com.yy.yycampro.baselib.framework.widget.PermissionCardView
import com.yy.yycampro.baselib.utils.FeedbackUtil
import com.yy.yycampro.home.impl.platformauth.MultiPushStreamService
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialRegionHolder
import com.yy.yycampro.home.main.resourcelibrary.workspace.NoTouchWebView
import com.yy.yycampro.home.main.ui.bottom.MediaRecordService
import com.yy.yycampro.home.main.ui.bottom.MorePanelFragment
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.StartWayServices
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveHomeFragment
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindPCResultDialog
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import com.yy.yycampro.person.main.person.FeedbackActivity
import com.yy.yycampro.video.api.VideoMetricAvailability

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestLifecycleKt

import java.util.Objects
import java.util.concurrent.CompletableFuture

import kotlin.jvm.internal.Ref
import kotlin.text.`MatcherMatchResult$groups$1`

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import com.yy.yycampro.home.R

/**
 * Single callback implementation whose behaviour is selected by [actionId]; [target] is the captured object.
 */
class ActionDispatcher2(val target: Any?, val actionId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (actionId) {
        // Ignores p1 and returns the captured Long, so the callback acts as a constant supplier.
        0 -> target as Long

        // Sets the shared BooleanRef flag so the code holding the ref can see that the callback
        // fired; it is never reset here.
        1 -> {
            (target as Ref.BooleanRef).element = true
            Unit
        }

        2 -> (target as DisplaySettingDialogFragment).run {
            val message: String = getString(R.string.home_main_pcterminal_alert_message)
            // The left button is wired to a FragmentActionDispatcher on this fragment with id 16,
            // so that dispatcher decides what the left button does.
            DialogHelper.showTwoButtonDialog(childFragmentManager, message, "", leftBtnListener = FragmentActionDispatcher(this, 16))
            Unit
        }

        3 -> (target as FeedbackActivity).run {
            val mBinding = binding
            val photoUris = photoUris
            val content = mBinding.inputEdit.text.toString().trim()
            // Input that is empty after trimming, including whitespace only, returns without
            // reporting, submitting or closing the activity.
            if (content.isEmpty()) {
                return@run
            }
            val contact = mBinding.contactEdit.text.toString().trim()
            val count = mBinding.inputEdit.text.toString().length
            if (count > 0) {
                // Removes the ADD_URI placeholder from the activity's list in place, so imageCount
                // and the submitted URIs cover only real photos.
                photoUris.remove(FeedbackActivity.ADD_URI)
                // Report values are strings; for example, "hello" with no contact and two photos
                // gives contentLength=5, hasContact=false and imageCount=2.
                MetricsReportUtils.reportReturnCode(
                    6,
                    "feed/submit/start",
                    0L,
                    null,
                    hashMapOf(
                        "contentLength" to content.length.toString(),
                        "hasContact" to contact.isNotEmpty().toString(),
                        "imageCount" to photoUris.size.toString()
                    )
                )
                FeedbackUtil.submitFeedback(content, contact, photoUris)
                finish()
            }
        }

        4 -> (target as FindPCResultDialog).run {
            dismissAllowingStateLoss()
        }

        5 -> (target as FrameworkDiagnostics).run {
            val tag = p1 as String
            // A tag with no stored snapshot is formatted from a fresh VideoBoundarySnapshot
            // instead of failing.
            val s = snapshots[tag] ?: VideoBoundarySnapshot()
            val first = s.firstFrame
            // An unavailable metric yields only the tag and reason, e.g.
            // "cam=UNAVAILABLE(reason)", and the frame fields are skipped.
            if (s.availability == VideoMetricAvailability.UNAVAILABLE) {
                "$tag=UNAVAILABLE(${s.unavailableReason})"
            } else {
                // A missing first frame or last error falls back to placeholder text, so those
                // fields never print as null.
                val id = first?.hostTimeNs ?: "未观测"
                val frameFlag = first?.frame ?: "UNAVAILABLE"
                val finished = s.completed
                val error = s.error
                val last = s.lastError?.frame ?: "UNAVAILABLE"
                "$tag 首帧主机时刻ns=$id 帧=$frameFlag 完成=$finished 错误=$error 最近错误帧=$last"
            }
        }

        // Moves the onboarding guide from step 1 to step 2: it turns off the guide step display,
        // hides step 1, shows step 2, then reports the transition.
        6 -> (target as HomeActivity).run {
            (findViewById<LaunchGuideBackgroundView>(R.id.launch_guide_view))?.setShowGuideStep(false)
            // The lookups are null-safe, so a layout without these views skips the change instead
            // of crashing.
            findViewById<View>(R.id.yoho_guide_step1_include)?.let { it.visibility = View.GONE }
            findViewById<View>(R.id.yoho_guide_step2_include)?.let { it.visibility = View.VISIBLE }
            MetricsReportUtils.reportReturnCode(
                6,
                "apps/guide/onboarding/next",
                0L,
                null,
                hashMapOf(
                    "guideType" to "feature",
                    "fromStep" to "step1",
                    "toStep" to "step2"
                )
            )
            Unit
        }

        7 -> (target as HomeViewModel).run {
            // Starts a preview for owner id p1; when thunderApi is null or the call yields null,
            // the caller gets an already-completed future holding -2.
            thunderApi?.let { (p1 as Long).let { ownerId -> it.startPreviewForOwner(ownerId) } }
                ?: CompletableFuture.completedFuture(-2)
        }

        8 -> (target as HttpClient).run {
            // The engine is cancelled only when an argument is passed; a null argument leaves it
            // running.
            if (p1 != null)
                engine.cancel()
            Unit
        }

        9 -> (target as HttpClientPlugin<Any, Any>).run {
            val scope = (p1 as HttpClient)
            // Fetches or creates the client's installed-plugins store, so the first plugin
            // installed creates it and later plugins reuse it.
            val installedPlugins = scope.attributes.computeIfAbsent(PLUGIN_INSTALLED_LIST) { DataStore(true) } as DataStore
            // A configuration must be registered under key before this runs, or the !! throws
            // NullPointerException.
            val config = scope.config.pluginConfigurations[key]!!
            val pluginInstance = prepare(config as Any.() -> Unit)
            install(pluginInstance, scope)
            // Recorded only after install returns, so a plugin whose install throws is never
            // listed as installed.
            installedPlugins.put2(key, pluginInstance)
            Unit
        }

        10 -> {
            (target as io.ktor.client.engine.a).close()
            Unit
        }

        // Mirrors the engine Job's end onto this request job: a failure cancels it with the same
        // cause, and normal completion completes it.
        11 -> (target as CompletableJob).run {
            val cause = (p1 as Throwable?)
            val logger = HttpRequestLifecycleKt.a
            if (cause != null) {
                logger.trace("Cancelling request because engine Job failed with error: $cause")
                cancel("Engine failed", cause)
            } else {
                logger.trace("Cancelling request because engine Job completed")
                complete()
            }
            Unit
        }

        12 -> (target as DisposableHandle).run {
            dispose()
        }

        13 -> (target as RequestBuilder).run {
            val cause = (p1 as Throwable?)
            // Finishes the builder's job with the outcome: a null cause completes it normally,
            // otherwise it completes exceptionally with that cause.
            if (cause == null) {
                job.complete()
            } else {
                job.completeExceptionally(cause)
            }
            Unit
        }

        14 -> (target as Job).run {
            cancel()
        }

        // Returns true only for a RadioButton other than this button; this button itself and
        // non-radio views give false.
        15 -> (target as CompoundButton).run {
            (p1 as View).let { it is RadioButton && it != this }
        }

        16 -> `MatcherMatchResult$groups$1`.b(target as `MatcherMatchResult$groups$1`, p1 as Int)

        17 -> (target as OfficialRegionHolder).run {
            // Stores region p1 on the holder, replacing any earlier value.
            region = (p1 as MaterialRegion)
        }

        18 -> MediaRecordService.handleCompletion(target as MediaRecordService, p1 as Throwable?)

        19 -> (target as ui0).run {
            // Pairs the normalized form of string p1 with the target.
            KeyNormalizer.normalize(p1 as String) to this
        }

        20 -> (target as MorePanelFragment).run {
            p1 as Boolean
            // Toggled on under API 33 or later, when there is no context or POST_NOTIFICATIONS is
            // not granted, it shows a permission card and requests the permission. Otherwise it
            // reports sit_ste=1 and calls onNotificationEnabled. Toggled off, it only reports
            // sit_ste=0.
            if (p1) {
                if (Build.VERSION.SDK_INT >= 33
                    && (this.context == null
                            || this.context!!.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                ) {
                    // Removing the old card first keeps at most one card on the decor view across
                    // repeated toggles.
                    removePermissionCard()
                    val pCardView = PermissionCardView(Objects.requireNonNull(requireContext()))
                    pCardView.desc = getString(R.string.person_feedback_notify_allow)
                    permissionCardView = pCardView
                    val act = this.activity
                    if (act != null) {
                        val window = act.window
                        if (window != null) {
                            val dv = window.decorView
                            if (dv != null) {
                                (dv as? ViewGroup)?.addView(pCardView)
                            }
                        }
                    }
                    // The card is added to the decor view before the permission request is
                    // launched.
                    notificationPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                } else {
                    StatisticsReporter2.reportEvent("60142369", hashMapOf<String, String>().apply {
                        put("sit_ste", "1")
                    })
                    onNotificationEnabled()
                }
            } else {
                StatisticsReporter2.reportEvent("60142369", hashMapOf<String, String>().apply {
                    put("sit_ste", "0")
                })
            }
            Unit
        }

        21 -> MultiPushStreamService.handleStreamingStatus(
            target as MultiPushStreamService,
            p1 as StreamingStatus.StreamingStatusCast
        )

        22 -> (target as io.ktor.http.cio.j.b).run {
            // Only a non-null cause triggers any work; a null cause does nothing.
            p1 as Throwable?
            if (p1 != null) {
                (a.getCompleted() as io.ktor.http.cio.g).e()
            }
            Unit
        }

        23 -> (target as NewRtmpLiveFragment).run {
            p1 as String
            viewModel.updateInput(p1)
            Unit
        }

        // Every message notifies the interaction listener, but only "validCanvasOn" switches
        // capture mode to "alwayscapture"; other messages leave the mode unchanged.
        24 -> (target as NoTouchWebView).run {
            p1 as String
            onContentInteractiveChange?.invoke()
            if (p1 == "validCanvasOn")
                updateCaptureMode("alwayscapture")
            Unit
        }

        25 -> (target as SerializerDelegate).run {
            (p1 as q90).b = items
        }

        26 -> {
            (target as okhttp3.u?)?.close()
            Unit
        }

        27 -> {
            (target as io.ktor.client.engine.okhttp.e).a(null)
            Unit
        }

        28 -> {
            (target as CreatedCloudSession)
        }

        else -> {
            (target as PcLiveHomeFragment).run {
                // Opens FindPCResultDialog on the parent fragment manager with the PC manager list
                // from StartWayServices, under the tag "FindPcManagerDialog".
                val managerFm = parentFragmentManager
                val state = state
                FindPCResultDialog().apply { list = StartWayServices.getPcManager() }.show(managerFm, "FindPcManagerDialog")
            }
        }
    }
}
