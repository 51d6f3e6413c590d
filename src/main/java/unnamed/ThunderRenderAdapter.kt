/*
 * Forwards GPU processing callbacks to the render object the holder currently supplies, and does
 * nothing when it supplies null. Only drawing is guarded. An exception thrown while drawing is
 * logged with its stack trace and swallowed, while errors from init, resize and destroy propagate.
 */
package unnamed

import android.util.Log

import java.nio.FloatBuffer

import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess

class ThunderRenderAdapter(private val render:RenderProducerHolder):IAthGPUProcess {
    override fun onDestroy() {
        render.obtainSource()?.onDestroy()
    }

    override fun onDraw(textureId:Int, cubeBuffer:FloatBuffer?, textureCords:ByteArray?, time:Long) {
        try {
            render.obtainSource()?.onDraw(textureId,cubeBuffer,textureCords,time)
        } catch (e:Exception) {
            BeautyLog.logDebug("DefaultThunderEngineAdapter","onDraw error: ${Log.getStackTraceString(e)}")
        }
    }

    override fun onInit(textureId:Int, width:Int, height:Int) {
         render.obtainSource()?.onInit(textureId,width,height)
    }

    override fun onOutputSizeChanged(width:Int, height:Int) {
         render.obtainSource()?.onOutputSizeChanged(width,height)
    }

}
