package unnamed

import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun

/** The screen capture run the running RTMP sessions share; null run for a camera live. */
class CaptureRunRef(val run: ScreenCaptureRun?)
