/*
 * Holds the one screen-capture session holder shared by the record service and its run handles.
 */
package unnamed

import com.yy.yycampro.home.main.screenrecord.ScreenRecordSessionHolder

object ScreenCaptureSessionManager {
    @JvmField
    val holder = ScreenRecordSessionHolder()

    val sessionHolder: ScreenRecordSessionHolder get() = holder
}
