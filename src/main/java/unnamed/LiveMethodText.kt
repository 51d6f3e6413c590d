/*
 * Builds the summary label for the chosen live streaming methods.
 */
package unnamed

import android.content.Context
import com.yy.yycampro.home.main.ui.startway.LiveMethod
import com.yy.yycampro.home.R

object LiveMethodText {

    fun describeSelection(context: Context, selection: ChannelList): String {
        // With exactly one method, "%@" in targets_param1 becomes that method's name; SRT is a
        // fixed literal and an unknown method gives an empty string. Any other count, including
        // zero, fills targets_param with the number, so 3 methods give "3".
        return when (selection.channels.size) {
            1 -> context.getString(R.string.targets_param1).replace(
                "%@",
                when (selection.channels.singleOrNull()) {
                    LiveMethod.SRT -> "SRT"
                    LiveMethod.RTMP -> context.getString(R.string.rtmp)
                    LiveMethod.NDI -> context.getString(R.string.ndi)
                    LiveMethod.HDMI -> context.getString(R.string.hdmi_capture_card)
                    LiveMethod.PC -> context.getString(R.string.pc_capture_card)
                    else -> ""
                }
            )

            else -> context.getString(R.string.targets_param).replace("%@", selection.channels.size.toString())
        }
    }
}
