/*
 * Applies OrangeFilter effects to player video frames. The player calls onInit, then onFrameDraw
 * for each frame, then onDestroy, while other threads attach or detach effects and set filter
 * parameters. The native context is created lazily on the drawing thread and that thread id is
 * remembered. Attached effects are kept sorted in mAttachEffectList and copied in the same order
 * into mRenderFrameData.effectArray, both rebuilt under mLock. Each frame renders all effects in
 * one renderFrame2 call and returns per-effect results to the listeners by index, and lifecycle
 * listeners hear of each create and, with the native context pointer, of each destroy.
 */
package tv.athena.live.videoeffect.engine

import android.os.Handler
import android.os.Looper
import com.orangefilterpub.OrangeFilter
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IPlayerTextureListener
import tv.athena.live.videoeffect.api.bean.OfpPlayerTextureFrame
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import unnamed.EffectAttachment
import unnamed.EffectCalls
import unnamed.EffectUtil
import unnamed.GlHandler
import unnamed.Logs
import unnamed.OfContextLifecycleListener
import unnamed.PlayerEffectInitParam
import unnamed.EffectOrderComparator
import unnamed.SwitchDispatcher2

internal class OfpPlayerEffectEngine(private val renderConfig: PlayerEffectInitParam) : IPlayerTextureListener {

    companion object {

        private const val TAG = "OfpPlayerEffectEngine"

        /**
         * Looks up the effect by its id through EffectUtil and sets the parameter directly on it,
         * so no engine instance or context is needed. An unknown id is logged and ignored rather
         * than thrown. The other setFilter*Param functions follow the same pattern.
         */
        fun setFilterStringParam(filterIndex: Int, paramName: String, value: String, effectTag: EffectInfo) {
            val effect: OrangeFilter.OFP_Effect? = EffectUtil.getEffect(effectTag.effectId)
            if (effect == null) {
                Logs.error(TAG, "setFilterParam: ignore, tag=${effectTag.effectId}")
                return
            }

            OrangeFilter.setFilterParamString(effect, filterIndex, paramName, value)
        }

        /****************************** 引擎层Filter *******************************/

        fun setFilterIntParam(effectTag: EffectInfo, filterIndex: Int, paramName: String, value: Int) {
            val effect: OrangeFilter.OFP_Effect? = EffectUtil.getEffect(effectTag.effectId)
            if (effect == null) {
                Logs.error(TAG, "setFilterIntParam: ignore, tag=${effectTag.effectId}")
                return
            }

            Logs.info(
                TAG,
                "setFilterIntParam: filterIndex=$filterIndex, paramName=$paramName, val=$value, tag=${effectTag.effectId}")
            OrangeFilter.setFilterParami(effect, filterIndex, paramName, value)
        }

        fun setFilterFloatParam(effectTag: EffectInfo, filterIndex: Int, paramName: String, value: Float) {
            val effect: OrangeFilter.OFP_Effect? = EffectUtil.getEffect(effectTag.effectId)
            if (effect == null) {
                Logs.error(TAG, "setFilterParam: ignore, tag=${effectTag.effectId}")
                return
            }

            OrangeFilter.setFilterParamf(effect, filterIndex, paramName, value)
        }


        fun setFilterColorParam(effectTag: EffectInfo, filterIndex: Int, paramName: String, value: FloatArray) {

            val effect: OrangeFilter.OFP_Effect? = EffectUtil.getEffect(effectTag.effectId)
            if (effect == null) {
                Logs.error(TAG, "setFilterColorParam: ignore, tag=${effectTag.effectId}")
                return
            }
            // The colour parameter object carries the same array as both its current and its
            // default value, under paramName.
            val ofparam: OrangeFilter.OFP_ParamColor? = OrangeFilter.OFP_ParamColor()
            ofparam?.`val` = value
            ofparam?.defVal = value
            ofparam?.name = paramName
            // Joins the components only for the log line that follows; it has no effect on the
            // value sent to OrangeFilter.
            var buffer = StringBuilder()
            for (element in value) {
                buffer.append(element.toString() + " 、")
            }
            Logs.error(TAG, "setFilterColorParam paramName = $paramName ; " + buffer)
            OrangeFilter.setFilterParamColor(effect, filterIndex, paramName, ofparam)

        }

        fun setFilterBoolParam(
            effectTag: EffectInfo,
            filterIndex: Int,
            paramName: String,
            value: Boolean
        ) {
            val effect: OrangeFilter.OFP_Effect? = EffectUtil.getEffect(effectTag.effectId)
            if (effect == null) {
                Logs.error("OfpVideoEffectEngine", "setFilterBoolParam: ignore, tag=${effectTag.effectId}")
                return
            }
            Logs.info(
                "OfpVideoEffectEngine", "setFilterBoolParam: filterIndex=$filterIndex" +
                        ", paramName=$paramName, val=$value, tag=${effectTag.effectId}"
            )
            OrangeFilter.setFilterParamb(effect, filterIndex, paramName, value)
        }

    }

    /**
     * Null before the first onInit or onFrameDraw and again after onDestroy. Only
     * createOfContextIfNeed assigns a non-null value.
     */
    internal var mOfContext: OrangeFilter.OFP_Context? = null
    /**
     * Reused for every frame. The index of each entry in its effectArray must match the same index
     * in mAttachEffectList, because render results are matched to listeners by position.
     */
    private val mRenderFrameData: OrangeFilter.OFP_RenderFrameData by lazy { OrangeFilter.OFP_RenderFrameData() }
    /**
     * Started with a Handler on the drawing thread's looper when a context is created, and stopped
     * in onDestroy.
     */
    internal val mMainHandler = GlHandler()
    /**
     * Id of the thread that created the current context. It is compared on every draw to detect a
     * change of GL thread.
     */
    private var mGlThreadId: Long? = null
    /**
     * Serialises rebuilding the attachment and render lists in attach and detach against result
     * dispatch in onFrameDraw.
     */
    private val mLock = Any()
    private val mAttachEffectList by lazy {
        CopyOnWriteArrayList<EffectAttachment>()
    }

    internal val mListenerList by lazy {
        CopyOnWriteArrayList<OfContextLifecycleListener>()
    }
    /**
     * Handler on the main looper, or null when the main looper is unavailable.
     */
    internal val mEventHandler by lazy {
        Looper.getMainLooper().let {
            if (it == null) {
                null
            } else {
                object : Handler(it) {

                }
            }
        }
    }
    /**
     * Registered on each newly created context through setStepCallback.
     */
    private val mStepCallback = SwitchDispatcher2(26)

    override fun onInit() {
        Logs.info(TAG, "onInit ${Thread.currentThread().id} - ${Thread.currentThread().name}")
        createOfContextIfNeed()
    }

    /**
     * Listeners are notified before the context is released, so they still receive its live native
     * pointer. The statistic callback is cleared before release, and after release the next draw
     * builds a fresh context.
     */
    override fun onDestroy() {
        Logs.info(TAG, "onDestroy: ${hashCode()} ${Thread.currentThread().id} - ${Thread.currentThread().name}")
        dispatchOfDestroy()
        mAttachEffectList.clear()
        mRenderFrameData.effectArray.clear()
        mGlThreadId = null
        mOfContext?.let {
            Logs.info("OfpVideoEffectEngine", "destroyOfContextIfNeed: destroy")
            OrangeFilter.setStatisticCallback(it.nativePtr, null)
            OrangeFilter.release(it)
            mOfContext = null
        }
        mMainHandler.stop()
        EffectUtil.clearCache()
    }

    /**
     * Returns early only when a context exists and the caller is the thread that created it. For
     * example, with a context made on thread 12, a draw on thread 15 logs an error and builds a
     * new context, replacing mOfContext and setting mGlThreadId to 15.
     */
    private fun createOfContextIfNeed() {
        if (mOfContext != null) {
            if (Thread.currentThread().id == mGlThreadId) {
                return
            } else {
                Logs.error(TAG, "createOfContextIfNeed: diff glThread id, newId=${Thread.currentThread().id}" +
                        ", oldId=$mGlThreadId, ctx=${mOfContext?.nativePtr}")
                dispatchOfDestroy()
                mOfContext?.let {
                    OrangeFilter.setStatisticCallback(it.nativePtr, null)
                    OrangeFilter.release(it)
                    mOfContext = null
                }
            }
        }
        Logs.info(TAG, "createOfContextIfNeed: create start")
        // mAttachEffectList is left unchanged here. Existing attachments reach the render array
        // again only on the next attach or detach, and until then frames take the copyTexture
        // path.
        mRenderFrameData.effectArray.clear()
        val start: Long = System.currentTimeMillis()
        val builderParam = OrangeFilter.OFPBuilderParam()
        mOfContext = OrangeFilter.createContext2("", builderParam)
        mOfContext?.let {
            OrangeFilter.setConfigBool(it, 15, true)
        }
        mGlThreadId = Thread.currentThread().id
        Logs.info(
            TAG,
            "createOfContextIfNeed: create finish, context=${mOfContext?.nativePtr}" +
                    ", cost=${System.currentTimeMillis() - start}ms, frameSync=${builderParam.mFrameSync}. threadId = $mGlThreadId"
        )
        mOfContext?.setStepCallback(mStepCallback)
        // A thread without a looper yields null, in which case mMainHandler is not started.
        Looper.myLooper()?.let {
            mMainHandler.start(Handler(it))
        }
        // Listeners are told last, after the context, its config and its step callback are in
        // place.
        dispatchOfCreate()
    }

    /**
     * Frame configuration is ignored; all texture data is read in onFrameDraw.
     */
    override fun onFrameConfig(frame: OfpPlayerTextureFrame) {
        return
    }

    /**
     * 作为渲染基本对象的创建线程
     */
    override fun onFrameDraw(frame: OfpPlayerTextureFrame?) {
        // Runs on every frame, so the context always belongs to the thread that is currently
        // drawing.
        createOfContextIfNeed()
        // A null frame draws nothing.
        frame?.let {
            val input = mRenderFrameData.inputTexture
            input.width = it.mInputWidth
            input.height = it.mInputHeight
            input.format = it.mInputFormat
            input.target = it.mInputTarget
            input.textureId = it.mInputTextureId
            val output = mRenderFrameData.outputTexture
            output.width = it.mOutputWidth
            output.height = it.mOutputHeight
            output.format = it.mOutputFormat
            output.target = it.mOutputTarget
            output.textureId = it.mOutputTextureId
            // With no effects attached, the input texture is copied unchanged to the output.
            if (mRenderFrameData.effectArray.size > 0) {
                OrangeFilter.renderFrame2(mOfContext, mRenderFrameData)
                // renderFrame2 runs outside the lock, so an attach or detach can change the lists
                // while it runs. If the result, effect and attachment counts disagree, this
                // frame's results are dropped. For example, if three effects are rendered and one
                // is detached meanwhile, there are 3 results but only 2 attachments, so nothing is
                // dispatched.
                synchronized(mLock) {
                    if (mRenderFrameData.resultArray.size != mRenderFrameData.effectArray.size
                        || mRenderFrameData.resultArray.size != mAttachEffectList.size
                    ) {
                        return
                    }
                    // Result i goes to attachment i. This relies on flushRenderData filling
                    // effectArray in the same order as the attachment list.
                    mAttachEffectList.forEachIndexed { index: Int, effectAttachment: EffectAttachment ->
                        effectAttachment.listener?.onDrawResult(mRenderFrameData.resultArray[index].toInt())
                    }
                }
            } else {
                OrangeFilter.copyTexture(mOfContext, input, output)
            }
        }
    }

    private fun dispatchOfCreate() {
        Logs.info("OfpVideoEffectEngine", "dispatchOfCreate: listenerCount=${mListenerList.size}, $mListenerList")
        // Each listener hears that the context now exists.
        synchronized(mListenerList) {
            mListenerList.forEach {
                it.onContextCreated()
            }
        }
    }

    private fun dispatchOfDestroy() {
        Logs.info("OfpVideoEffectEngine", "dispatchOfDestroy: listenerCount=${mListenerList.size}")
        synchronized(mListenerList) {
            mListenerList.forEach {
                it.onContextDestroyed(mOfContext?.nativePtr ?: 0L)
            }
        }
    }

    /****************************** 引擎层Filter *******************************/

    fun attachEffect(effectTag: EffectInfo, listener: IDrawEffectListener?) {
        synchronized(mLock) {
            EffectUtil.getEffect(effectTag.effectId)?.let {
                mAttachEffectList.find { attachment: EffectAttachment ->
                    attachment.effect == it
                }?.run {
                    Logs.info(TAG, "attachEffect: ignore, ${effectTag.effectId}, nativePtr=${it.nativePtr}")
                    return
                }
                Logs.info(TAG, "attachEffect: ${effectTag.effectId}, nativePtr=${it.nativePtr}")
                mAttachEffectList.add(EffectAttachment(listener?.getRenderIndex() ?: 0, it, listener))
                flushRenderData()
            } ?: Logs.error(TAG, "attachEffect: ignore, ofEffect not exist: ${effectTag.effectId}")
        }
    }

    /**
     * 更新attachEffect相关render数据
     */
    private fun flushRenderData() {
        // Callers must hold mLock. The list is copied, sorted by EffectOrderComparator(6) and written
        // back, then effectArray is refilled in that same order so that render results line up
        // with their attachments.
        val sortedList = mutableListOf<EffectAttachment>()
        sortedList.addAll(mAttachEffectList)
        Collections.sort(sortedList, EffectOrderComparator(6))
        mAttachEffectList.clear()
        mAttachEffectList.addAll(sortedList)
        mRenderFrameData.effectArray.clear()
        val buffer = StringBuilder()
        mAttachEffectList.forEach {
            buffer.append("${it.listener?.getRenderName()} -> ${it.listener?.getRenderIndex()}, ")
            mRenderFrameData.effectArray.add(it.effect)
        }
        Logs.info(TAG, "flushRenderData: $buffer")
    }

    /**
     * Removes every attachment holding this effect and rebuilds the render data even when nothing
     * matched. An unknown id is only logged.
     */
    fun detachEffect(effectTag: EffectInfo) {
        synchronized(mLock) {
            EffectUtil.getEffect(effectTag.effectId)?.let {
                Logs.info(TAG, "detachEffect: ${effectTag.effectId}")
                mAttachEffectList.filter { item ->
                    item.effect == it
                }.let {
                    mAttachEffectList.removeAll(it.toSet())
                }
                flushRenderData()
            } ?: Logs.error(TAG, "detachEffect: ignore, ofEffect not exist: ${effectTag.effectId}")
        }
    }

    /**
     * The error is logged whenever runWithEffect yields null. The same applies to
     * sendCompatParameter and restartEffectAnimation below.
     */
    fun setReceiveMessageCallback(effectTag: EffectInfo, callback: OrangeFilter.OFP_ReceiveMessageCallback?) {
        EffectCalls.runWithEffect(mOfContext, EffectUtil.getEffect(effectTag.effectId)) { effect ->
            OrangeFilter.setReceiveMessageCallback(nativePtr, effect.nativePtr, callback)
        } ?: Logs.error(TAG, "setReceiveMessageCallback: ignore, mOfpContext=$mOfContext")
    }

    fun sendCompatParameter(
        paramName: String,
        effectTag: EffectInfo) {
        EffectCalls.runWithEffect(mOfContext, EffectUtil.getEffect(effectTag.effectId)) { effect ->
            OrangeFilter.sendCompatParameter(this, effect, paramName)
        } ?: Logs.error(TAG, "sendCompatParameter: ignore, mOfpContext=$mOfContext")

    }

    fun restartEffectAnimation(effectTag: EffectInfo) {
        EffectCalls.runWithEffect(mOfContext, EffectUtil.getEffect(effectTag.effectId)) { effect ->
            OrangeFilter.restartEffectAnimation(this, effect)
        } ?: Logs.error(TAG, "restartEffectAnimation: ignore, mOfpContext=$mOfContext")
    }

}
