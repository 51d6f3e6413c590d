/*
 * Shows a floating window that mirrors a video texture: getContentView builds a container with a
 * centred SurfaceView and registers a texture observer with IThunderApi, and once the surface
 * reports its size a MirrorGLThread starts with a shared EGL context. The observer gives the api
 * the renderer's texture id and passes frame signals to that thread. Destroying the surface stops
 * the thread, and dismiss unregisters the observer, stops rendering, removes the window and clears
 * every reference. observerRegistered, glThread and eglContext are shared by these callbacks and
 * are reset together.
 */
package unnamed

import android.graphics.Color
import android.graphics.PixelFormat
import android.opengl.EGLContext
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.mirror.MirrorContainerView
import com.yy.yycampro.home.main.ui.debug.DraggableFloatingView
import tv.athena.klog.api.KLog

/**
 * 视频镜像浮窗管理器
 *
 * 单例模式，管理视频镜像浮窗的生命周期和视图更新
 */
class MirrorManager : FloatingViewListener {

    private var containerView: MirrorContainerView? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Non-null only while a render thread exists; startRendering refuses to start another while it
     * is set.
     */
    private var glThread: MirrorGLThread? = null
    /**
     * 获取或创建镜像内容视图
     */
    override fun getContentView(): View? {
        // 如果已经创建，直接返回
        containerView?.also {
            KLog.i(TAG, "Returning existing containerView")
            return it
        }

        val floatingView = floatingView
        val context = floatingView?.context ?: run {
            KLog.e(TAG, "floatingView?.context is null, cannot create content view")
            return null
        }

        // 取消之前可能存在的任何注册
        if (observerRegistered) {
            KLog.i(TAG, "Unregistering video texture observer")
            thunderApi?.unregisterVideoTextureObserver(videoTextureObserver)
            observerRegistered = false
        }

        // 创建镜像内容容器
        // 如果容器已经存在，只需要重新注册观察者
        containerView?.also {
            registerObserver()
            return it
        }

        // 获取屏幕尺寸
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // 计算初始镜像尺寸
        val mirrorWidth: Int
        val mirrorHeight: Int

        if (this.floatingView != null) {
            // 高度为屏幕高度的 0.25，宽度按 0.5625 的比例计算
            mirrorHeight = (screenHeight * 0.25f).toInt()
            mirrorWidth = (mirrorHeight * 0.5625f).toInt()
        } else {
            // -1 表示使用 MATCH_PARENT，会填充浮窗的可用空间
            mirrorWidth = -1
            mirrorHeight = -1
        }

        KLog.i(
            TAG,
            "Screen: " + screenWidth + "" + screenHeight + ", Initial Mirror: " + mirrorWidth + "" + mirrorHeight
        )

        // 创建新的容器 FrameLayout
        val container = MirrorContainerView(context, mirrorFloatingView = this@MirrorManager)
        container.setBackgroundColor(Color.parseColor(""))

        // 创建 SurfaceView 用于显示远端视频（使用 SurfaceView 而不是 TextureView）
        val newSurfaceView = SurfaceView(context).apply {
            // 确保 SurfaceView 在媒体层级，不会挡住悬浮窗
            setZOrderMediaOverlay(true)
            // 设置 SurfaceHolder 的格式为透明
            holder.setFormat(PixelFormat.TRANSLUCENT)

            // 添加 Surface 生命周期回调
            holder.addCallback(surfaceCallback)
            KLog.i(TAG, "SurfaceView created with ZOrderOnTop")
        }

        // 保存 SurfaceView 引用
        surfaceView = newSurfaceView

        // 添加 SurfaceView 到容器中，使用 CENTER 对齐
        val surfaceParams = FrameLayout.LayoutParams(mirrorWidth, mirrorHeight).apply {
            gravity = Gravity.CENTER
        }
        container.addView(newSurfaceView, surfaceParams)

        KLog.i(TAG, "FrameLayout with SurfaceView created, initial size: " + mirrorWidth + "" + mirrorHeight)

        // 保存容器引用
        containerView = container

        // 注册视频纹理观察者（会在 SurfaceView 创建完成后开始接收帧）
        registerObserver()
        thunderApi?.setEffectBeforeNotify(true)
        return container
    }

    /**
     * The surface lifecycle drives the render thread: it starts on the first size report and stops
     * when the surface goes away.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            KLog.i(TAG, "SurfaceView surface created")

            // 不在这里启动，等待 surfaceChanged 获取尺寸
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            KLog.i(TAG, "SurfaceView surface changed: ${width}x$height")
            surfaceReady = true
            thunderApi?.also { api ->
                // 获取或创建 EGL 上下文；先保存，startRendering 从 manager.eglContext 读取共享上下文
                eglContext = api.getOrCreateEGLContext1()
                // No render thread starts when the api returns no EGL context.
                eglContext?.also { eglContext ->
                    KLog.i(TAG, "EGL context ready: $eglContext")

                    // 创建并启动 EGL 渲染线程（使用正确的尺寸）
                    startRendering(this@MirrorManager, holder, width, height)
                }
            } ?: KLog.e(TAG, "IThunderApi not available")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            KLog.i(TAG, "SurfaceView surface destroyed")
            surfaceReady = false
            // 渲染线程不再使用已销毁的 Surface；重建后 surfaceChanged 会启动新线程
            stopRendering()
        }
    }

    /**
     * Both methods read glThread at call time, so with no thread running they return a null id and
     * send no signal.
     */
    private val videoTextureObserver = object : IVideoTextureObserver {
        override fun getTextureId(): Int? {
            val textureId = glThread?.textureRenderer?.textureId
            return textureId
        }

        override fun onFrameAvailable() {
            // 每次新帧到达时调用
            glThread?.onFrameAvailable()
        }
    }

    /**
     * Does nothing when already registered; the api is looked up on first use and then kept.
     */
    private fun registerObserver() {
        if (observerRegistered) {
            return
        }

        if (thunderApi == null) {
            // 使用 AxisCenter 获取 IThunderApi 服务
            thunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
        }

        KLog.i(TAG, "Registering video texture observer")
        thunderApi?.registerVideoTextureObserver(videoTextureObserver)
        observerRegistered = true
    }

    /**
     * 停止 EGL 渲染
     */
    private fun stopRendering() {
        KLog.i(TAG, "Stopping mirror rendering")
        glThread?.also {
            it.running = false
            it.interrupt()
            try {
                it.join(1000)
            } catch (e: InterruptedException) {
                KLog.w(it.threadName, "Interrupted while waiting for thread to stop")
            }
        }
        glThread = null
    }

    override fun onFloatingViewDragged(x: Int, y: Int) {
        KLog.d(TAG, "Floating view dragged to: ($x, $y)")
    }

    override fun onFloatingViewClick() {
        KLog.d(TAG, "Floating view clicked")
    }

    /**
     * 关闭浮窗（公共方法，供 Activity 调用）
     */
    fun dismiss() {
        if (mirrorShowing.not()) {
            KLog.w(TAG, "Video mirror is not showing")
            return
        }

        KLog.i(TAG, "Dismissing video mirror floating view")

        // 取消视频纹理观察者注册
        if (observerRegistered) {
            KLog.i(TAG, "Unregistering video texture observer")
            thunderApi?.unregisterVideoTextureObserver(videoTextureObserver)
            observerRegistered = false
        }

        // 停止渲染
        stopRendering()

        // 关闭浮窗
        floatingView?.takeIf { it.attached }?.also { view ->
            view.windowManager?.removeView(view)
            view.attached = false
        }
        floatingView = null
        surfaceView = null
        containerView = null
        surfaceReady = false
        eglContext = null

        mirrorShowing = false
        KLog.i(TAG, "Video mirror floating view dismissed")
    }

    private var eglContext: EGLContext? = null
    private var floatingView: DraggableFloatingView? = null

    /** 是否正在显示镜像浮窗 */
    @Volatile var mirrorShowing: Boolean = false
        private set

    /**
     * 标记观察者是否已注册
     */
    @Volatile private var observerRegistered = false

    /**
     * 标记 SurfaceView 是否已创建
     */
    @Volatile private var surfaceReady = false

    /**
     * IThunderApi 引用
     */
    private var thunderApi: IThunderApi? = null

    companion object {
        private const val TAG = "MirrorManager"

        // 单例实例
        @Volatile
        @JvmField
        var instance: MirrorManager? = null

        /**
         * 启动 EGL 镜像渲染
         *
         * @param context SurfaceHolder
         */
        @JvmStatic
        fun startRendering(manager: MirrorManager, context: SurfaceHolder, viewWidth: Int, viewHeight: Int) {
            // 检查线程是否已经启动
            if (manager.glThread != null) {
                KLog.w(TAG, "GL thread already started")
                return
            }

            KLog.i(TAG, "Starting mirror rendering: " + viewWidth + "" + viewHeight)

            // 直接启动线程，在线程内部初始化 GL 资源
            val mirrorGLThread = MirrorGLThread(context, manager.eglContext).apply {
                // The viewport size and running are set before start(), so the new thread sees
                // them from its first step.
                this.viewportWidth = viewWidth
                this.viewportHeight = viewHeight
                running = true
                start()
            }

            // 设置翻转：水平不翻转，垂直翻转；渲染器尚未创建时先保存设置
            KLog.i(mirrorGLThread.threadName, "setFlip: horizontal=false, vertical=true")
            // Stored on the thread itself so the flip survives until the thread creates its
            // renderer.
            mirrorGLThread.flipVertical = true
            val renderer = mirrorGLThread.textureRenderer
            if (renderer != null) {
                renderer.flipHorizontal = false
                renderer.flipVertical = true
                KLog.i(mirrorGLThread.threadName, "\u2705 Flip settings applied to existing renderer")
            } else {
                KLog.i(mirrorGLThread.threadName, "\u23f3 Flip settings saved, will apply when renderer is created")
            }
            // Assigned only after start, so observer calls made in between still see no thread.
            manager.glThread = mirrorGLThread
        }
    }
}
