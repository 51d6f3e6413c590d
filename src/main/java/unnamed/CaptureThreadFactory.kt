package unnamed

import java.util.concurrent.ThreadFactory

/** Names the screen capture executor's thread; kind only tells the call sites apart. */
class CaptureThreadFactory(val kind: Int) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "ScreenCapture-$kind")
}
