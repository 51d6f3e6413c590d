/*
 * Implements one Function1 callback whose behaviour is chosen by actionId and applied to the
 * captured target. The branches do unrelated work: UI actions in fragments and activities, closing
 * a Ktor client's engine, disposing handles, cancelling jobs, and small value adapters. Each branch
 * casts target and p1 without a check to the types it expects, so a caller must pair each id with
 * matching target and argument types or a ClassCastException is thrown. Side-effect branches
 * return Unit; the others hand a Long, future, Boolean or session back to the caller. Any id
 * outside 0..28 falls through to the PcLiveHomeFragment branch.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton

import com.yy.base.yycampro.interactive.game.domain.pb.nano.StreamingStatus
import com.yy.yycampro.baselib.utils.FeedbackUtil
import com.yy.yycampro.home.impl.platformauth.MultiPushStreamService
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialViewModel
import com.yy.yycampro.home.main.resourcelibrary.workspace.NoTouchWebView
import com.yy.yycampro.home.main.ui.displayset.DisplaySettingDialogFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveHomeFragment
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindPcManagerDialog
import com.yy.yycampro.person.main.person.FeedbackActivity

import io.ktor.client.HttpClient

import java.util.concurrent.CompletableFuture

import kotlin.jvm.internal.Ref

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
            // The confirm button is wired to a ZipScanTask on this fragment with id 16, so that
            // dispatcher decides what the confirm button does.
            DialogHelper.showTwoButtonDialog(childFragmentManager, message, "", confirmRunnable = { ZipScanTask(this, 16)() })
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

        4 -> (target as FindPcManagerDialog).run {
            dismissAllowingStateLoss()
        }

        // Moves the onboarding guide from step 1 to step 2: it turns off the guide step display,
        // hides step 1, shows step 2, then reports the transition.
        6 -> (target as HomeActivity).run {
            (findViewById<LaunchGuideBackgroundView>(R.id.launch_bg_view))?.setShowGuideStep(false)
            // The lookups are null-safe, so a layout without these views skips the change instead
            // of crashing.
            findViewById<View>(R.id.launch_guide_step1)?.let { it.visibility = View.GONE }
            findViewById<View>(R.id.launch_guide_step2)?.let { it.visibility = View.VISIBLE }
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

        12 -> (target as DisposableHandle).run {
            dispose()
        }

        14 -> (target as Job).run {
            cancel()
        }

        // Returns true only for a RadioButton other than this button; this button itself and
        // non-radio views give false.
        15 -> (target as CompoundButton).run {
            (p1 as View).let { it is RadioButton && it != this }
        }

        17 -> (target as OfficialMaterialViewModel).run {
            // Stores region p1 on the view model, replacing any earlier value.
            region = (p1 as MaterialRegion)
        }

        21 -> (target as MultiPushStreamService).onStatusCastArrived(
            p1 as StreamingStatus.StreamingStatusCast
        )

        // Every message notifies the interaction listener, but only "validCanvasOn" switches
        // capture mode to "alwayscapture"; other messages leave the mode unchanged.
        24 -> (target as NoTouchWebView).run {
            p1 as String
            contentChangeCallback?.invoke()
            if (p1 == "validCanvasOn")
                updateCaptureMode("alwayscapture")
            Unit
        }

        28 -> {
            (target as CreatedCloudSession)
        }

        else -> {
            (target as PcLiveHomeFragment).run {
                // Opens FindPcManagerDialog on the parent fragment manager with the PC link of the
                // start-way state, under the tag "FindPcManagerDialog".
                val managerFm = parentFragmentManager
                val state = state
                FindPcManagerDialog().apply { viewModel = state.getPcLink() }.show(managerFm, "FindPcManagerDialog")
            }
        }
    }
}
