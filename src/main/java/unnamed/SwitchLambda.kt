/*
 * One function object serves many callbacks: kind selects the branch, first and second carry the
 * captured values, and the invoke argument supplies the callback's input. Each branch casts these
 * three to the types it expects, so a kind paired with a mismatched payload fails with
 * ClassCastException. Kind 5 returns a computed value; every other branch returns Unit, and any
 * kind not listed falls to the job-clearing branch.
 */
package unnamed

import androidx.appcompat.widget.AppCompatImageView
import com.yy.yycampro.home.impl.resourcelibrary.ResourceLibraryServiceImpl
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerStateHolder
import kotlinx.coroutines.Job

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
            5 -> {
                val service = first as ResourceLibraryServiceImpl
                val updatedChapter = second as ArrayList<*>
                // The argument is passed on as a nullable Long, and the handler's result is
                // returned as is.
                return ResourceLibraryServiceImpl.handleChapterResult(service, updatedChapter, p1 as Long?)
            }
            else -> {
                (first as VoiceChangerStateHolder).let {
                    // Clears the holder's job only if it is still the captured one, so a newer job
                    // is left in place.
                    if (it.job == second as Job) {
                        it.job = null
                    }
                }
            }
        }
        return Unit
    }
}
