/*
 * Defines the contract for a GPU frame processor: it takes an input texture and returns the
 * processed texture id, with init, resize and destroy hooks. By default implementations report
 * themselves initialized and enabled.
 */
package unnamed

import java.nio.FloatBuffer

/**
 * 帧处理器接口 - GPU帧处理抽象
 */
interface GpuFrameProcessor {
    
    /**
     * 使用给定参数处理帧
     * 
     * @param textureId 输入OpenGL纹理ID
     * @param texCords 纹理坐标缓冲区
     * @param frameWidth 输入帧宽度
     * @param frameHeight 输入帧高度
     * @return 处理后的OpenGL纹理ID
     */
    fun drawFrame(textureId: Int, texCords: FloatBuffer, frameWidth: Int, frameHeight: Int):Int
    
    /**
     * 初始化处理器
     */
    fun onInit(width: Int, height: Int,channel:Int)
    
    /**
     * 销毁并清理资源
     */
    fun onDestroy()
    
    /**
     * 处理输出大小变化
     */
    fun onOutputSizeChanged(width: Int, height: Int)
    
    /**
     * 检查处理器是否已初始化
     */
    fun isInitialized(): Boolean = true
    
    /**
     * 检查处理器是否启用
     */
    fun isEnabled(): Boolean = true

    companion object {

    }
}
