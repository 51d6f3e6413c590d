package unnamed

import android.opengl.GLES20
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.egl.core.GlLogger

/** GL error check of the egl core: a pending GL error is logged and thrown. */
object GlLogHelper {
    fun checkGlError(logger: GlLogger, operation: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            val message = "$operation: glError 0x${Integer.toHexString(error)}"
            logger.log(GlLogLevel.ERROR, "GlLogHelper") { message }
            throw IllegalStateException(message)
        }
    }
}
