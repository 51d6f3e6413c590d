/*
 * Implements one callable type whose behaviour is chosen by caseIndex. Each instance stores up to
 * three values (receiver, arg, extra) when it is created and receives one more value, p1, when it
 * is invoked. invoke casts those values to the types that case expects, so a wrong combination
 * fails with ClassCastException instead of being ignored. The cases cover a prepared file audio
 * track, gallery image picking, the upgrade dialog's dismiss report, HTTP header lookup, the NDI
 * switch and voice-changer recording. Any index without its own branch runs the voice-changer
 * branch.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.beauty.BeautyManager
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.home.main.voicechanger.VoiceChangerReporter
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import com.yy.yycampro.person.main.appupdate.DownStatus
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import io.ktor.http.content.OutgoingContent

/**
 * caseIndex is fixed at construction, so one instance always runs the same branch; the three
 * stored values must match the casts that branch performs.
 */
class DispatchLambda(
    val receiver: Any?,
    val caseIndex: Int,
    val arg: Any?,
    val extra: Any?
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Side-effect branches return Unit and the header lookup returns a string. Case 1 ignores p1;
     * cases 9, 16 and the voice-changer branch read it as a status, a login or a permission result.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            1 -> {
                (receiver as TrackScheduler).preparedTracks.put(arg as CacheKey, extra as TrackScheduler.PreparedTrack)
                Unit
            }
            4 -> {
                (receiver as BeautyManager).processSelectedImages(arg as HomeActivity, p1 as MutableList<Uri>, extra as IPhotoGalleryPickerProvider.GalleryIntentParam)
                Unit
            }
            9 -> {
                val dialog = receiver as UpgradeApkDialog
                val paramsFactory = arg as () -> HashMap<String, String>
                val strategy = extra as DefaultUpgradeStrategy
                val status = p1 as DownStatus
                // Order matters: log, then report with action "cancel" added to freshly built
                // params, then forward the status to the strategy.
                KLog.i(dialog.getTAG(), "onUpgradeDialogDismiss: ${status.name}")
                val params = paramsFactory()
                params["action"] = "cancel"
                StatReporter.report(4, "updt/dialog/action", 0L, "-2", params)
                strategy.onDialogDismiss(status)
                Unit
            }
            12 -> {
                val content = receiver as OutgoingContent
                val requestHeader = arg as (String) -> String?
                val requestHeaderValues = extra as (String) -> List<String>?
                val name = p1 as String
                // Header lookup order: length and type come from the content itself, with an empty
                // string when absent. User-Agent checks content headers, then the request, then
                // "ktor-client". Any other name takes all content values, else the request's
                // values, joined with ";". For example, values ["a","b"] give "a;b", and no values
                // give "".
                when (name) {
                    "Content-Length" -> content.contentLength?.toString() ?: ""
                    "Content-Type" -> content.contentType?.toString() ?: ""
                    "User-Agent" -> content.headers["User-Agent"] ?: requestHeader("User-Agent") ?: "ktor-client"
                    else -> (content.headers.getAll(name) ?: requestHeaderValues(name) ?: emptyList()).joinToString(";")
                }
            }
            16 -> {
                val activity = receiver as FragmentActivity
                val switchButton = arg as View
                val fragment = extra as StartModeNdiFragment
                // The branch does nothing unless p1 is true.
                if (p1 as Boolean) {
                    // The activity must be a HomeActivity, or the cast throws.
                    if ((activity as HomeActivity).hasAudioPermissions()) {
                        // The switch is toggled first, and its new selected state is then pushed
                        // to the fragment and the NDI connection so all three agree.
                        switchButton.isSelected = !switchButton.isSelected
                        fragment.onNdiSwitchChanged(switchButton.isSelected)
                        NdiOutputConnection.getInstance().setNdiEnabled(switchButton.isSelected)
                    } else {
                        // Without audio permission, a confirm dialog is shown instead, and the
                        // toggle is left to the dialog's confirm handler.
                        DialogHelper.showTwoButtonDialog(
                            fragment.parentFragmentManager,
                            descString = fragment.getString(2131886661),
                            confirmRunnable = { DispatchingFunction0(activity, 18, switchButton, fragment).invoke() }
                        )
                    }
                }
                Unit
            }
            else -> {
                val dialog = receiver as VoiceChangerDialog
                val effect = arg as VoiceChangerEffect
                val manager = extra as VoiceChangerManager
                val audioPermissionGranted = p1 as Boolean
                KLog.i(VoiceChangerDialog.TAG, "onRecordPressStart: effect=${effect.id}, audioPermissionGranted=$audioPermissionGranted")
                // Recording starts only if permission was granted, the dialog is still attached
                // with a view, and the press is still held.
                if (!audioPermissionGranted) {
                    Unit
                } else if (dialog.isAdded && dialog.view != null) {
                    // For example, if the user lets go while the permission prompt is open,
                    // dismissing is false by the time this runs, so recording is skipped.
                    if (!dialog.dismissing) {
                        KLog.i(VoiceChangerDialog.TAG, "onRecordPressStart: released before granted, skip startRecord")
                        Unit
                    } else {
                        manager.startRecord(effect)
                        VoiceChangerReporter.report(
                            "60143118",
                            "recordStart",
                            mapOf("spec_parm_config" to VoiceChangerReporter.toReportCode(effect))
                        )
                        Unit
                    }
                } else {
                    KLog.i(VoiceChangerDialog.TAG, "onRecordPressStart: dialog detached, skip startRecord")
                    Unit
                }
            }
        }
    }
}
