package unnamed

import java.text.SimpleDateFormat

/** Per-thread date formatters of the feedback report, built on first use by each thread. */
object DateFormatCache {
    @JvmField
    val formats = ThreadLocal<SimpleDateFormat>()
}
