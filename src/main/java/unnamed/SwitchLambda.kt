/*
 * One function object serves many callbacks: kind selects the branch, first and second carry the
 * captured values, and the invoke argument supplies the callback's input. Each branch casts these
 * three to the types it expects, so a kind paired with a mismatched payload fails with
 * ClassCastException. Kind 2 (the mic settings button) and kind 7 (the scan-login answer) are
 * built; they return Unit, as does any other kind.
 */
package unnamed

import androidx.appcompat.widget.AppCompatImageView
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.person.main.person.ScanLoginActivity
import tv.athena.klog.api.KLog

class SwitchLambda(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    /**
     * Only reorders the arguments; marker is ignored.
     */
    constructor(second: Any?, kind: Int, first: Any?, marker: Boolean) : this(kind, first, second)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            2 -> {
                val beautyButton = first as AppCompatImageView
                val dialog = second as MicSettingsDialog
                // A false argument only syncs the button with the current mic state; true flips
                // the mic, and the button shows the new value even when thunderApi is null.
                if (!(p1 as Boolean)) {
                    beautyButton.isSelected = dialog.homeViewModel.isMicActive()
                    return Unit
                }

                val enabled = !dialog.homeViewModel.isMicActive()
                dialog.homeViewModel.thunderApi?.enableMicPhone(enabled)
                beautyButton.isSelected = enabled
            }
            7 -> {
                val activity = second as ScanLoginActivity
                val status = first as String
                val cs = p1 as QrLoginResult
                KLog.i("ScanLoginActivity", "qrLoginScan callback: ${cs}")
                // The result is handled on the activity's UI thread.
                activity.runOnUiThread { activity.onQrLoginScanResult(cs, status) }
            }
        }
        return Unit
    }
}
