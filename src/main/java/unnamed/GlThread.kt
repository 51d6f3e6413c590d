package unnamed

import android.os.HandlerThread
import com.yy.yycampro.egl.core.GlExecutor

/** The single thread, with its looper, on which a GlExecutor runs all GL work. */
class GlThread(val executor: GlExecutor) : HandlerThread("GlExecutor")
