/*
 * A GL logger bound to one tag, so GL classes write log.d { ... } instead of naming level and tag.
 */
package unnamed

import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.egl.core.GlLogger

class TaggedLogger(val logger: GlLogger, val tag: String) {
    fun d(message: () -> String) = logger.log(GlLogLevel.DEBUG, tag, null, message)
}

object TaggedLoggerFactory {
    fun create(logger: GlLogger, tag: String): TaggedLogger = TaggedLogger(logger, tag)
}
