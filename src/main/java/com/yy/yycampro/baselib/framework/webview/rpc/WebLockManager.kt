/*
 * Queues lock requests from web pages and grants each lock to the request at the head of its
 * queue. Each queue's key joins the page's lowercased host and the identifier the page asks for.
 * lock appends a request and answers RUNNING if it is now the head, or PENDING if it is not.
 * unlock and autoReleaseLock remove a WebView's request, and when that request was the head they
 * send RUNNING to the new head. All queue changes and callbacks run under stateLock, and a queue
 * is dropped from the map once it is empty.
 */
package com.yy.yycampro.baselib.framework.webview.rpc

import android.webkit.WebView
import com.yy.mobile.util.javascript.apiModule.IApiModule.JsCallback
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import tv.athena.klog.api.KLog

object WebLockManager {
    private const val TAG = "WebLockManager"

    // 全局容器：Key 是 "domain_identifier"，Value 是该组下的锁请求队列
    private val lockQueues = ConcurrentHashMap<String, MutableList<LockRequest>>()
    /**
     * Serializes every read-modify-write of lockQueues and of the plain lists it holds, which the
     * ConcurrentHashMap alone would not keep consistent.
     */
    private val stateLock = ReentrantLock()

    /**
     * 通知请求方资源已锁定
     */
    private fun executeLock(request: LockRequest) {
        // Only a queue head receives this RUNNING result, either when it is enqueued into an empty
        // queue or when it moves up after the previous head leaves.
        invokeCallback(
            request.callback, LockCallbackData(
                code = WAErrorCode.Success.code,
                msg = "资源已锁定",
                data = LockResult(state = LockState.RUNNING.state, lockIdentifier = request.identifier)
            )
        )
    }

    /**
     * WebView 销毁时，自动释放该 WebView 持有或排队中的锁，防死锁
     */
    fun autoReleaseLock(webView: WebView?) {
        KLog.i(TAG, "autoReleaseLock: webView=${webView}")
        if (webView == null) return
        stateLock.withLock {
            // Keys are copied into a list first, so entries can be removed from lockQueues while
            // the loop walks them.
            lockQueues.keys.toList().forEach { key ->
                val queue = lockQueues[key] ?: return@forEach
                val iterator = queue.iterator()
                var removedFirst = false
                while (iterator.hasNext()) {
                    val req = iterator.next()
                    // Requests whose weak reference has already been cleared yield null and never
                    // match here.
                    if (req.webViewRef.get() == webView) { // 如果找到了该WebView的请求
                        // This check must happen before iterator.remove(), because afterwards the
                        // head would already be the next request. For example, in queue [A(this
                        // WebView), B], A is first, so removedFirst becomes true and B is granted
                        // after the loop.
                        if (queue.firstOrNull() == req) removedFirst = true
                        iterator.remove()

                        KLog.i(TAG, "autoReleaseLock: 释放锁：$req")

                        // 顺手回调解锁结果告知H5（防止异步等待挂在半空）
                        invokeCallback(
                            req.callback, LockCallbackData(
                                code = WAErrorCode.Success.code,
                                msg = "WebView已销毁，自动释放",
                                data = LockResult(state = LockState.STOP.state, lockIdentifier = req.identifier)
                            )
                        )
                    }
                }
                // 如果释放了队头，呼叫下一个
                if (removedFirst && queue.isNotEmpty()) {
                    // The new head is granted only after all of this WebView's requests are gone,
                    // so it cannot be one of the removed ones.
                    executeLock(queue.first())
                } else if (queue.isEmpty()) {
                    lockQueues.remove(key)
                }
            }
        }

        KLog.i(TAG, "autoReleaseLock: 释放之后还剩的锁：开始")
        // This dump of the remaining queues is for logging only and runs under stateLock.
        stateLock.withLock { lockQueues.forEach {
            KLog.i(TAG, "autoReleaseLock: 释放之后还剩的锁：globalKey=${it.key}, size=${it.value.size}")
            it.value.forEach { LockRequest->
                KLog.i(TAG, "autoReleaseLock: 释放之后还剩的锁: LockRequest=${LockRequest}")
            }
        } }
        KLog.i(TAG, "autoReleaseLock: 释放之后还剩的锁：结束")
    }

    fun lock(uiJsParam: UiJsParam?, param: String?, callback: JsCallback?) {
        // Returns silently, with no callback, when the WebView or the identifier is missing.
        val webView = uiJsParam?.webViewHolder?.get()?.webView ?: return
        val identifier = parseLockIdentifier(param) ?: return
        val currentUrl = webView.url
        val domain = extractDomain(currentUrl) ?: "unknown_domain"
        // For example, host example.com and identifier "save" give the key "example.com_save", so
        // the same identifier on another host is a separate lock.
        val globalKey = "${domain}_${identifier}"

        val request = LockRequest(
            identifier = identifier,
            webViewRef = WeakReference(webView),
            domain = domain,
            callback = callback
        )

        stateLock.withLock {
            val queue = lockQueues.getOrPut(globalKey) { mutableListOf() }

            queue.add(request)

            KLog.i(TAG, "lock: [$globalKey] 入队. 当前队列深度: ${queue.size}")

            // 1. 自动发号：看队头是不是我？
            if (queue.firstOrNull() == request) {
                // 我是老大，我可以执行加锁成功的回调告诉业务线可以开干了
                executeLock(request)
            } else {
                // 2. 排号等待
                val pendingData = LockCallbackData(
                    code = WAErrorCode.Success.code,
                    msg = "排队中",
                    data = LockResult(state = LockState.PENDING.state, lockIdentifier = identifier)
                )
                invokeCallback(callback, pendingData)
            }
        }

        // 注意，执行完之后让我们看下内部还剩什么锁
        KLog.i(TAG, "lock: 加锁之后还剩的锁：开始")
        stateLock.withLock { lockQueues.forEach {
            KLog.i(TAG, "lock: 加锁之后还剩的锁：globalKey=${it.key}, size=${it.value.size}")
            it.value.forEach { LockRequest->
                KLog.i(TAG, "lock: 加锁之后还剩的锁: LockRequest=${LockRequest}")
            }
        } }
        KLog.i(TAG, "lock: 加锁之后还剩的锁：结束")

    }

    fun unlock(uiJsParam: UiJsParam?, param: String?, callback: JsCallback?) {
        // Unlike lock, every failure path here answers the caller with InvalidParam and the FAIL
        // state.
        val identifier = parseLockIdentifier(param) ?: return invokeCallback(
            callback, LockCallbackData(
                code = WAErrorCode.InvalidParam.code,
                msg = "lockIdentifier解析失败",
                data = LockResult(state = LockState.FAIL.state, lockIdentifier = "")
            )
        )

        val webView = uiJsParam?.webViewHolder?.get()?.webView ?: return invokeCallback(
            callback, LockCallbackData(
                code = WAErrorCode.InvalidParam.code,
                msg = "webView is null",
                data = LockResult(state = LockState.FAIL.state, lockIdentifier = identifier)
            )
        )

        val currentUrl = webView.url
        val domain = extractDomain(currentUrl) ?: "unknown_domain"
        val globalKey = "${domain}_${identifier}"

        stateLock.withLock {
            val queue = lockQueues[globalKey]
            if (queue == null) {
                invokeCallback(
                    callback, LockCallbackData(
                        code = WAErrorCode.InvalidParam.code,
                        msg = "没找到对应的锁",
                        data = LockResult(state = LockState.FAIL.state, lockIdentifier = identifier)
                    )
                )
                return@withLock
            }

            // 找到属于这个 webView 的那个请求对象
            val targetRequest = queue.find { it.webViewRef.get() == webView }
            if (targetRequest == null) {
                invokeCallback(
                    callback, LockCallbackData(
                        code = WAErrorCode.InvalidParam.code,
                        msg = "没找到对应的WebView",
                        data = LockResult(state = LockState.FAIL.state, lockIdentifier = identifier)
                    )
                )
                return@withLock
            }

            // Captured before removal, because removing the head shifts the next request into
            // first place.
            val isHead = (queue.firstOrNull() == targetRequest)

            // 从队列中移除
            queue.remove(targetRequest)

            KLog.i(TAG, "unlock: [$globalKey] 释放. 剩余等待数: ${queue.size}")

            val successCallbackData = LockCallbackData(
                code = WAErrorCode.Success.code,
                msg = "主动解锁成功",
                data = LockResult(state = LockState.STOP.state, lockIdentifier = identifier)
            )
            // The releasing caller is answered with STOP before the next head is told RUNNING.
            invokeCallback(callback, successCallbackData)

            // 3. 自动发号：如果释放的是队头，唤醒下一个排队的人
            if (isHead && queue.isNotEmpty()) {
                executeLock(queue.first())
            } else if (queue.isEmpty()) {
                // Removing the empty queue means the next lock on this key starts with a fresh
                // list and is granted at once.
                lockQueues.remove(globalKey)
            }
        }

        // 执行完检查剩下什么
        KLog.i(TAG, "unlock: 释放之后还剩的锁：开始")
        stateLock.withLock { lockQueues.forEach {
            KLog.i(TAG, "unlock: 释放之后还剩的锁：globalKey=${it.key}, size=${it.value.size}")
            it.value.forEach { LockRequest->
                KLog.i(TAG, "unlock: 释放之后还剩的锁: LockRequest=${LockRequest}")
            }
        } }
        KLog.i(TAG, "unlock: 释放之后还剩的锁：结束")
    }
}
