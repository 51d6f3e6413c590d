/*
 * Keeps gesture recognition running only while at least one listener is attached. The first
 * addListener raises a generation token and builds a video effect renderer on the IO scope; once
 * that renderer exists, the gesture callback is registered with the identifier. Removing the last
 * listener raises the token, cancels the pending job, unregisters the callback and releases the
 * renderer, so a creation that finishes late sees a stale token and discards its renderer.
 * GestureFrameListener reads listeners and throttles to dispatch and rate-limit events, and this
 * class changes them only under lock.
 */
package com.yy.yycampro.home.main.resourcelibrary.gestureevent

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifierListenerV2
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.unzipAsset

class GestureEventCenter {
    /**
     * Generation counter, raised when the first listener arrives and when the last one leaves;
     * createEffect compares its captured value with this one to tell whether its result is still
     * wanted.
     */
    private var createToken = 0L
    private val emptyGesturePath: String = "${AppContextHolder.getAppContext().filesDir.path}${File.separator}empty_gesture"

    interface Listener {
        fun onGesture(gesture: Int)
    }

    /**
     * Per-listener rate limit: lastTimes maps an EventType value to the time it was last
     * delivered, and intervalMs is the minimum gap between deliveries of the same gesture.
     */
    data class ThrottleState(
        val intervalMs: Long,
        val lastTimes: MutableMap<Int, Long> = mutableMapOf()
    )

    private var registered = false //注册的 flag
    @Volatile
    private var renderer: IVideoEffectRender? = null
    private var gestureIdentifier: IGestureIdentifier? = null //gesture 视频效果框架接口
    private val lock = Any() //临界资源对象锁
    val listeners = CopyOnWriteArrayList<Listener>() //监听器合集
    /**
     * Replaced on every addListener call, even for a listener that is already present, which
     * resets that listener's delivery times.
     */
    val throttles = ConcurrentHashMap<Listener, ThrottleState>()

    private var launchJob: Job? = null

    /**
     * Created once, so the same instance is passed to the add and remove calls on the identifier
     * and removal matches the registration.
     */
    private val identifierListener: IGestureIdentifierListenerV2 by lazy{
        GestureFrameListener(this)
    }

    /**
     * Example: addListener sets the token to 1 and launches this; before the render is built,
     * removeListener empties the list and raises the token to 2; the finished result then fails
     * the check, is released, and callback gets null, so nothing is registered.
     */
    private fun createEffect(api: IVideoEffectService, callback: (IVideoEffectRender?) -> Unit, token: Long) {
        try {
            val configSource = "/assets/orbifile.zip"
            val configTarget = "${emptyGesturePath}${File.separator}config"

            // The empty gesture effect is unpacked from the assets into configTarget, and its first
            // parsed effect is created on a new effect render.
            unzipAsset(configSource.removePrefix("/assets/"), configTarget)
            val result = api.createEffectRender(TAG)?.let { render ->
                runCatching {
                    api.parseEffectConfig(configTarget).firstOrNull()?.let { render.createEffect(it, null) }
                }.onFailure { runCatching { render.release() }; throw it }
                render to configTarget
            }
            synchronized(lock) {
            if(token != createToken ){
                KLog.i(TAG, "createEffect: token=$token != mCreateToken=$createToken, skip result")
                runCatching {
                    result?.first?.release()
                }
                callback(null)
                return
            }
            when(val render = result?.first){
                null ->{
                    KLog.e(TAG, "createEffect: renderer is null")
                    renderer = null
                    callback(null)
                }
                else -> {
                    // A newer render replaces any earlier one, and the earlier one is released
                    // first; the identity check stops the same object from being released and then
                    // kept.
                    if(renderer !== render){
                        runCatching {
                            renderer?.release()
                        }
                    }
                    renderer = render
                    callback(render)
                }
            }
            }

        }catch (t: Throwable){
            renderer = null
            callback(null)
        }


    }

    private fun destroyEffect() {
        KLog.i(TAG, "destroyEffect: mRender=$renderer")
        runCatching {
            renderer?.release()
        }
        renderer = null
    }

    /**
     * Does nothing when already registered, or when the service or its identifier is missing; in
     * those cases registered stays false.
     */
    private fun registerGestureCallback() {
        if (registered){
            KLog.w(TAG, "registerGestureCallback: already registered")
            return
        }
        val api: IVideoEffectService? = AxisCenter.serviceLookup.getService(IVideoEffectService::class.java)
        if (api == null){
            KLog.e(TAG, "registerGestureCallback: videoEffectApi is null")
            return
        }
        val identifier: IGestureIdentifier = api.gestureIdentifier ?: run {
            KLog.e(TAG, "registerGestureCallback: getGestureIdentifier is null")
            return
        }
        gestureIdentifier = identifier
        identifier.addGestureIdentifyListenerV2(identifierListener, -1.0)
        identifier.enableIdentify(true)
        registered = true
        KLog.i(TAG, "registerGestureCallback: identifier=$identifier")
    }

    private fun unregisterGestureCallback() {
        if(!registered){
            KLog.w(TAG, "unregisterGestureCallback: already unregistered")
            return
        }
        val identifier: IGestureIdentifier? = gestureIdentifier
        if(identifier == null){
            KLog.e(TAG, "unregisterGestureCallback: mGestureIdentifier is null")
        }else{
            identifier.enableIdentify(false)
            identifier.removeGestureIdentifyListenerV2(identifierListener)
            KLog.i(TAG, "unregisterGestureCallback: identifier=$identifier")
        }
        registered = false
        gestureIdentifier = null

    }


    /**
     * Negative intervals are clamped to 0, which turns throttling off for that listener. Only the
     * change from no listeners to one starts renderer creation.
     */
    fun addListener(listener: Listener, intervalMs: Long = 1000L) {
        synchronized(lock){
            val safeInterval = intervalMs.coerceAtLeast(0L)
            if(listeners.contains(listener)){
                KLog.i(TAG, "addGestureEventListener: listener:$listener already exist")
                throttles[listener] = ThrottleState(safeInterval)
                return
            }
            val isFirst = listeners.isEmpty()
            listeners.add(listener)
            throttles[listener] = ThrottleState(safeInterval)
            KLog.i(TAG, "addGestureEventListener: size=${listeners.size} mCreateToken=$createToken intervalMs=$safeInterval")
            if(isFirst){
                val token = ++createToken
                val callback: (IVideoEffectRender?) -> Unit = { render ->
                    if (render != null){
                        registerGestureCallback()
                    }
                }
                val api: IVideoEffectService? = AxisCenter.serviceLookup.getService(IVideoEffectService::class.java)
                if(api == null){
                    KLog.e(TAG, "createEffect: videoEffectApi is null")
                    callback(null)
                    return
                }
                // createEffect has no suspension points, so cancelling only stops a job that has
                // not started yet; a job that is already running is discarded by the token check
                // instead.
                launchJob?.cancel()
                launchJob = CoroutineScopes.ioScope.launch {
                    createEffect(api, callback, token)
                }
            }

        }
    }

    /**
     * Unknown listeners are logged and ignored. When the list becomes empty, the token is raised
     * before teardown, so any createEffect result still in flight is dropped.
     */
    fun removeListener(listener: Listener) {
        synchronized(lock){
            if(!listeners.remove(listener)){
                KLog.e(TAG, "removeGestureEventListener: listener:$listener not found")
                return
            }
            throttles.remove(listener)
            KLog.i(TAG, "removeGestureEventListener: size=${listeners.size} mCreateToken=$createToken")
            if(listeners.isEmpty()){
                createToken++
                launchJob?.cancel()
                launchJob = null
                unregisterGestureCallback()
                destroyEffect()
            }
        }
    }

    companion object {
        internal const val TAG = "GestureEventCenter"
    }

}
