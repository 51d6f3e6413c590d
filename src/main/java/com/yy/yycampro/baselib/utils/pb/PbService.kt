/*
 * Sends protobuf-nano requests through the Hydra service and registers broadcast listeners with
 * it. The init block runs once, on first use, installing the Hydra log delegate and the app
 * version before any request or registration. requestPB waits for login, serializes the request,
 * suspends in sendRequest until PbLaunchCallback resumes it with response bytes, then parses them
 * into the message supplied by parse. register and unregister keep two local maps keyed by the
 * request message in step with the service's broadcastMap, which is changed only while holding its
 * lock.
 */
package com.yy.yycampro.baselib.utils.pb

import android.util.Log
import com.google.protobuf.nano.MessageNano
import com.hydra.Hydra
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import tv.athena.klog.api.KLog
import tv.athena.live.streambase.services.base.BaseService
import tv.athena.live.streambase.services.base.BroadcastId
import tv.athena.live.streambase.services.core.Mob
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.BroadcastListener
import unnamed.HydraLogger
import unnamed.HydraLoggerImpl
import unnamed.HydraServiceProxy
import unnamed.PayloadOperation
import unnamed.PbLaunchCallback
import unnamed.PbMessageTask
import unnamed.RetryStrategy
import unnamed.ServiceParamsBuilder
import unnamed.VersionUtils

/**
 * PB 请求发送与广播注册服务。
 */
object PbService {

    private const val TAG = "PbService"

    /**
     * Kept so unregister can find the exact listener object that was added to broadcastMap;
     * registering the same message again replaces its entry here.
     */
    private val broadcasts = LinkedHashMap<MessageNano, BroadcastListener>()
    private val callbacks = LinkedHashMap<MessageNano, Function1<MessageNano, Unit>>()

    // 初始化 Hydra 日志与服务参数（App 版本）
    init {
        HydraLogger.delegate = HydraLoggerImpl()
        val builder = ServiceParamsBuilder()
        val appVersion = VersionUtils.getInstance(AppContextHolder.getContext()).getVersionName()
        HydraLogger.info("ServiceParamsBuilder", "setAppVersion $appVersion")
        builder.mAppVersion = appVersion
        val tag = HydraServiceProxy.getInstance().tag
        Mob.setServiceParamsBuilder(builder)
        HydraLogger.info(tag, "initServiceBuilder $builder")
    }

    // ======================================================================
    // 统一通道
    // ======================================================================

    /**
     * 统一 PB 请求发送接口。
     *
     * 服务未登录时最多等待 15 秒，之后发送请求并用 [parse] 提供的 Message 解析响应。
     *
     * @param request 请求 Message
     * @param methodName 方法名（用于日志与回调）
     * @param serviceType 服务类型
     * @param uriId uri 标识
     * @param serviceName 服务名
     * @param parse 提供用于解析响应的空 Message
     * @return 解析后的响应，失败时为 `Result.failure`
     */
    suspend fun <Req : MessageNano, Resp : MessageNano> requestPB(
        request: Req,
        methodName: String,
        serviceType: Int,
        uriId: Int,
        serviceName: String,
        parse: Function0<Resp>,
    ): Result<Resp> {
        try {
            // The wait is skipped when BaseService.hydraState already equals Hydra.State.LoggedIn; otherwise
            // awaitLoggedIn gets 15000 ms.
            if (BaseService.hydraState != Hydra.State.LoggedIn) {
                withTimeout(15_000) { HydraServiceProxy.getInstance().awaitLoggedIn() } // 15秒超时
                KLog.i(TAG, "Service is ready, continue with request")
            }
        } catch (e: TimeoutCancellationException) {
            KLog.e(TAG, "Service is not ready, timeout after 15 seconds")
            return Result.failure(Throwable("Service is not ready, timeout"))
        } catch (e: CancellationException) {
            KLog.e(TAG, "Request cancelled: ${e.message}")
            return Result.failure(Throwable("Request cancelled"))
        } catch (e: Exception) {
            KLog.e(TAG, "Error while waiting for service: ${e.message}")
            return Result.failure(Throwable("Service not ready: ${e.message}"))
        }
        // Serialization happens only after the wait succeeds, so every early return leaves the
        // request unsent.
        val byteArray = MessageNano.toByteArray(request)
        val responseResult = sendRequest(methodName, serviceType, uriId, serviceName, byteArray)
        // Two failure kinds stay apart: a transport failure passes its own exception through, or a
        // bare Throwable if it has none, while bytes that fail to merge become a new "<methodName>
        // parse failed" error.
        return if (responseResult.isSuccess) {
            val serializedData = responseResult.getOrNull()
            val parsed = runCatching {
                // parse supplies a fresh empty message on each call, and mergeFrom fills it from
                // the response bytes.
                val nano = MessageNano.mergeFrom(parse(), serializedData as ByteArray?)
                KLog.i(TAG, "$methodName onResponse: $nano")
                nano
            }
            if (parsed.isSuccess) {
                Result.success(parsed.getOrThrow())
            } else {
                KLog.e(TAG, "$methodName parse failed")
                Result.failure(Throwable("$methodName parse failed"))
            }
        } else {
            val msg = responseResult.exceptionOrNull()?.message
            KLog.e(TAG, "$methodName parse failed, msg: $msg")
            Result.failure(responseResult.exceptionOrNull() ?: Throwable())
        }
    }

    /* 协程挂起与恢复逻辑 */
    private suspend fun sendRequest(
        methodName: String,
        serviceType: Int,
        uriId: Int,
        serviceName: String,
        serializedData: ByteArray
    ): Result<Any?> = suspendCancellableCoroutine { reqContinuation ->
        KLog.i(TAG, "functionName:$methodName, sericeType  = ${AppConfigs.lazyConfig.value.config.serverType} , sendRequestWithParameters")
        // Nothing in this block resumes the continuation, so the caller stays suspended until
        // PbLaunchCallback does.
        val service = HydraServiceProxy.getInstance()
        val payload = PayloadOperation(serviceName, serializedData, serviceType, uriId)
        val callback = PbLaunchCallback(methodName, reqContinuation)
        service.launch(callback, payload, RetryStrategy(3, 5000L))
    }

    // ======================================================================
    // 广播注册
    // ======================================================================

    /** 注册广播 */
    fun <T : MessageNano> register(
        uriId: Int,
        serviceType: Int,
        reqMessage: T,
        onResponse: (T?) -> Unit
    ) {
        // Broadcasts are parsed into messages of reqMessage's class, so the listener gets a T.
        @Suppress("UNCHECKED_CAST")
        val onMessage = onResponse as (MessageNano?) -> Unit
        // The listener is built with the configured serverType, and that same value is registered
        // on the service below.
        val serverType = AppConfigs.lazyConfig.value.config.serverType
        val broadcastListener = PbMessageTask(
            serviceType = serverType,
            moduleId = uriId,
            uriId = serviceType,
            message = reqMessage,
            onResponse = onMessage
        )
        // Both local maps are written before the service lock is taken, so unregister can later
        // find this listener by reqMessage.
        broadcasts[reqMessage] = broadcastListener

        callbacks[reqMessage] = onMessage
        val service = HydraServiceProxy.getInstance()
        // Holding the broadcastMap lock makes the lookup, the creation of a missing list and the
        // add one step; BroadcastId.of(broadcastListener) supplies the key, and the first listener for a key
        // gets a new ArrayList.
        synchronized(service.broadcastMap) {
            val broadcastId = BroadcastId.of(broadcastListener)
            service.registerServiceType(serverType)
            HydraLogger.info(service.tag, "register broadcastID:$broadcastId,${service.broadcastMap[broadcastId]}")
            var listeners = service.broadcastMap[broadcastId]
            if (listeners == null) {
                listeners = ArrayList()
                service.broadcastMap[broadcastId] = listeners
            }
            listeners.add(broadcastListener)
        }
    }

    fun unregister(reqMessage: MessageNano) {
        // Local entries are removed before the null check, so a message that was never registered
        // only logs an error and leaves broadcastMap untouched.
        val broadcast = broadcasts.remove(reqMessage)
        callbacks.remove(reqMessage)
        if (broadcast == null) {
            KLog.e(TAG, "unRegister: notify对应的broadcast为null")
            return
        }
        val service = HydraServiceProxy.getInstance()
        synchronized(service.broadcastMap) {
            val broadcastId = BroadcastId.of(broadcast)
            val listeners = service.broadcastMap[broadcastId]
            val tag = service.tag
            val message = "unregister broadcastID:$broadcastId, broadcast:$broadcast,$listeners"
            // The warning goes to KLog when a Hydra log delegate is set and to android.util.Log
            // otherwise.
            if (HydraLogger.delegate != null) {
                KLog.w(tag, message)
            } else {
                Log.w(tag, message)
            }
            // After this listener is removed, a key whose list is now empty or absent is dropped,
            // so removals made here leave no empty lists in broadcastMap.
            listeners?.remove(broadcast)
            if (listeners.isNullOrEmpty()) {
                service.broadcastMap.remove(broadcastId)
            }
        }
    }
}
