/*
 * Keeps a set of lowercase host names that are allowed to use the JavaScript bridge, adds to it
 * from remotely delivered config, and answers whether a URL's host matches an entry exactly or as
 * a dot-separated subdomain. initConfig must be started for remote entries to arrive; until it is,
 * checkJsBridgeDomain sees only the two seeded hosts. The object also builds a user agent prefix
 * and holds three JavaScript snippets that call native objects on window when evaluated in a page:
 * a console forwarder, an installer for the bridge objects, and a DOM change watcher. The console
 * forwarder sends through window.GLApiCore, which the installer snippet creates, so it needs that
 * snippet to have run first.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.flow.filterNotNull
import android.net.Uri
import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ContextHolder
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.TextUtils2
import unnamed.VersionUtils

object WebViewUtils {

    private const val TAG = "WebViewUtils"

    /**
     * Allow-list shared by the config collector coroutine and any thread calling
     * checkJsBridgeDomain. CopyOnWriteArraySet lets the check loop iterate a snapshot while
     * additions happen, and it drops duplicate hosts. Nothing in this object removes entries, so a
     * host added once stays allowed for the rest of the process, even if a later config leaves it
     * out.
     */
    internal val verifiedHosts = CopyOnWriteArraySet<String>().apply {
        // Seeded entries are in force before any config arrives and stay in force after every
        // update, because updates only add to the set.
        this.add("portal.example")
        this.add("assets.example")
    }

    //初始化配置信息， 包括白名单等
    fun initConfig() {
        // Collects in the application-wide scope, so every later emission of the config flow
        // merges more hosts into the set. Calling initConfig again starts a second collector; its
        // additions repeat the same hosts, and the set drops them.
        CoroutineScopes.appScope.launch {
            // A config whose JsBridgeDomain is null is skipped by the ?.also below and leaves the
            // set unchanged.
            PublessConfigUtils.configFlow.filterNotNull()
                .collect { config ->
                    config.JsBridgeDomain
                        ?.also {
                            try {
                                // Logs the set before the merge so the log can be compared with
                                // the one written after it.
                                KLog.i(TAG, "JSBridge白名单更新前: ${verifiedHosts.toString()}")
                                // The value must be a JSON object whose values are lists of host
                                // strings. For example, {"a":["Foo.com"],"b":["bar.com",""]}
                                // yields Foo.com, bar.com and an empty string. The keys are
                                // ignored. Malformed JSON throws into the catch below before
                                // anything is added.
                                val domainMap = Gson().fromJson<Map<String, List<String>>>(it, object : TypeToken<Map<String, List<String>>>() {}.type)
                                // Flattens all lists into one and drops only blank values; every
                                // other value is stored lowercased but otherwise as given. In the
                                // example above, the set gains foo.com and bar.com.
                                domainMap.values
                                    .flatten()
                                    .filter { !it.isBlank() }
                                    .apply {
                                        // Holds the set's monitor for the whole batch of
                                        // additions. checkJsBridgeDomain does not take this lock,
                                        // so a concurrent check can see a batch that has only
                                        // partly been added.
                                        synchronized(verifiedHosts) {
                                            forEach {
                                                // Lowercased on entry to match checkJsBridgeDomain,
                                                // which lowercases the parsed host before comparing.
                                                verifiedHosts.add(it.lowercase())
                                            }
                                        }
                                        // Runs inside apply after the synchronized block ends, so
                                        // it logs whatever the set holds at that moment.
                                        KLog.i(TAG, "JSBridge白名单更新成功: ${verifiedHosts.toString()}")
                                    }
                            } catch (e: Exception) {
                                // Any parse failure is only logged. The coroutine keeps
                                // collecting, so the next emission can still update the set.
                                TextUtils2.logError("解析JsBridgeDomain配置失败: ", e.message, TAG)
                            }
                        }
                }
        }
    }

    /**
     * Returns true only when the URL's lowercase host equals an allow-listed entry or ends with a
     * dot followed by one. Null, blank or unparsable input returns false.
     */
    fun checkJsBridgeDomain(url: String?): Boolean {
        // Logs the raw argument, including null, before any validation.
        LogUtil.logConcat("checkJsBridgeDomain: url=", url, TAG)
        var result = false
        var currentHost: String? = null

        // Null or blank input skips all parsing and returns the initial false.
        if (!url.isNullOrBlank()) {
            val parsableUrl = if (!url.contains("://")) "https://$url" else url
            // Any exception from parsing leaves currentHost null, which yields false.
            try {
                currentHost = Uri.parse(parsableUrl).host?.lowercase()
            } catch (e: Exception) {
                // ignore
            }
            // With no host, the function returns false and skips the result log below.
            if (currentHost != null) {
                // An empty set gives false, the same result the loop would give with nothing to
                // iterate.
                if (verifiedHosts.isNotEmpty()) {
                    for (it in verifiedHosts) {
                        // Entries are lowercased again, so the comparison stays case-insensitive
                        // even for an entry that was not added through initConfig.
                        val domain = it.lowercase()
                        // 完全相同，或以点号为分界的子域名后缀匹配
                        if (currentHost == domain || currentHost.endsWith(".${domain}")) {
                            // Worked case: host "m.foo.com" with entry "foo.com" matches, because
                            // it ends with ".foo.com". Host "evilfoo.com" does not match, because
                            // the required leading dot is missing. Host "foo.com" matches through
                            // the equality test.
                            result = true
                            // The first matching entry ends the loop; which entry matched does not
                            // affect the result.
                            break
                        }
                    }
                }
                // Records the verdict together with the parsed host, so a mismatch can be traced
                // to how the URL was parsed.
                LogUtil.logAppend(StringBuilder("checkJsBridgeDomain: result=$result, url=$url, currentHost="), currentHost, TAG)
            }
        }

        // Stays false unless the loop found a match.
        return result
    }

    /**
     * Builds the prefix for a WebView user agent. The output starts with a space, then a bracketed
     * section with the client version name and version info, then "Platform/Android" immediately
     * followed by the OS release, for example "Platform/Android13". The given string comes last,
     * after one space.
     */
    fun getDefaultUserAgent(userAgentString: String) = buildString {
        // Version info is read from the application context on every call; nothing is cached here.
        val versionInfo = VersionUtils.getVersionInfo(ContextHolder.getContext())
        append(" YY(ClientVersion:").append(versionInfo.getVersionName())
            .append(",ClientVerCode:").append(versionInfo)
            .append(")")
        // No separator is appended between "Android" and the release string, so the two run
        // together.
        append(" Platform/Android").append(Build.VERSION.RELEASE)
        // The given user agent is appended unchanged at the end, after the client-specific
        // sections.
        append(" ").append(userAgentString)
    }

    /**
     * When evaluated, wraps console.log, info, warn, error and debug. The flag
     * window.__consoleHookInstalled keeps a second evaluation from wrapping them twice. Each call
     * converts its arguments as follows: strings stay as they are, Errors become their stack or
     * message, other values become JSON, and String() is the fallback when JSON fails. The results
     * are joined with spaces and sent through GLApiCore.invokeClientMethod('ui','webViewLog')
     * along with the level, page URL and timestamp. A missing bridge is swallowed silently, and
     * the original console method still runs afterwards.
     */
    var webViewConsoleLogInjectJs = """
        (function () {
            if (window.__consoleHookInstalled) return;
            window.__consoleHookInstalled = true;

            ['log', 'info', 'warn', 'error', 'debug'].forEach(function (level) {
                var original = console[level];
                console[level] = function () {
                    try {
                        window.GLApiCore.invokeClientMethod('ui', 'webViewLog', {
                            level: level,
                            message: Array.prototype.slice.call(arguments).map(function (arg) {
                                try {
                                    if (typeof arg === 'string') return arg;
                                    if (arg instanceof Error) return arg.stack || arg.message;
                                    return JSON.stringify(arg);
                                } catch (_) {
                                    return String(arg);
                                }
                            }).join(' '),
                            url: location.href,
                            time: Date.now()
                        });
                    } catch (_) { }

                    // 关键：继续走原来的 Web console
                    try {
                        if (typeof original === 'function') {
                            original.apply(console, arguments);
                        }
                    } catch (_) { }
                };
            });
        })();
    """.trimIndent()

    /**
     * Runs only under an Android user agent. If GLApiCore already has callCallbackWithResult, the
     * script just aliases it as YYApiCore. If only one of the two objects exists, it is copied to
     * the other name. Otherwise a fresh GLApiCore is built, replacing any existing one.
     * invokeClientMethod passes the module, the method name, the parameters as JSON text and a
     * callback name to AndroidJSInterfaceV2.invoke, then parses the reply; any error makes it
     * return false. Function callbacks are registered as window.__GLOBAL_CALLBACK__0, 1, and so
     * on. callCallbackWithResult reports to AndroidRPCBridge with code 404 when the function is
     * missing, -2 when it throws or its promise rejects, and 0 with a JSON result otherwise.
     */
    var webViewApiInjectJs = """
        (function () {
            if (navigator.userAgent.indexOf("Android") != -1) {
                if (window.GLApiCore && window.GLApiCore.callCallbackWithResult) {
                    "已经设置好window.GLApiCore 和 window.YYApiCore"
                    window.YYApiCore = window.GLApiCore;
                    return;
                }
                if (!window.YYApiCore && window.GLApiCore) {
                    window.YYApiCore = window.GLApiCore;
                    console.log('YYApiCore已从GLApiCore赋值');
                } else if (window.YYApiCore && !window.GLApiCore) {
                    window.GLApiCore = window.YYApiCore
                    console.log('GLApiCore已从YYApiCore赋值');
                } else {
                    console.log('需要重新创建window.GLApiCore 和 window.YYApiCore');
                    window.GLApiCore = {
                        __GLOBAL_FUNC_INDEX__: 0,
                        invokeClientMethod: function (module, name, parameters, callback) {
                            var r = false;
                            try {
                                var cbName = "";
                                if (callback) {
                                    if (typeof callback == "function") {
                                        cbName = window.GLApiCore.createGlobalFuncForCallback(callback);
                                    } else {
                                        cbName = callback;
                                    }
                                }
                                r = JSON.parse(
                                    window.AndroidJSInterfaceV2.invoke(
                                        module,
                                        name,
                                        JSON.stringify(parameters || {}),
                                        cbName
                                    )
                                );
                            } catch (e) {
                                if (console && !window.GLApiCore.__LOGGING_ERROR__) {
                                    window.GLApiCore.__LOGGING_ERROR__ = true;
                                    try {
                                        console.log(e);
                                    } finally {
                                        window.GLApiCore.__LOGGING_ERROR__ = false;
                                    }
                                }
                            }
                            return r;
                        },
                        createGlobalFuncForCallback: function (callback) {
                            if (callback) {
                                var name =
                                    "__GLOBAL_CALLBACK__" + window.GLApiCore.__GLOBAL_FUNC_INDEX__++;
                                window[name] = function () {
                                    var args = arguments;
                                    var func =
                                        typeof callback == "function" ? callback : window[callback];
                                    if (typeof func === "function") {
                                        var result = func.apply(null, args);
                                        return result;
                                    }
                                    return null;
                                };
                                return name;
                            }
                            return null;
                        },
                        invokeWebMethod: function (callback, returnValue) {
                            window.GLApiCore.invokeCallbackWithArgs(callback, [returnValue]);
                        },
                        invokeCallbackWithArgs: function (callback, args) {
                            if (callback) {
                                var func = null;
                                var tmp;
                                if (typeof callback == "function") {
                                    func = callback;
                                } else {
                                    if ((tmp = window[callback]) && typeof tmp == "function") {
                                        func = tmp;
                                    }
                                }
                                if (func) {
                                    setTimeout(function () {
                                        func.apply(null, args);
                                    }, 0);
                                }
                            }
                        },
                        callCallbackWithResult: function (cbName, param, uuid) {
                            try {
                                var fn = null;
                                var tmp;
                                if (typeof cbName == "function") {
                                    fn = cbName;
                                } else {
                                    if ((tmp = window[cbName]) && typeof tmp == "function") {
                                        fn = tmp;
                                    }
                                }
                                if (!fn) {
                                    window.AndroidRPCBridge.sendRpcCallResult(uuid, 404, "function not found");
                                    return;
                                }
                                var ret;
                                try {
                                    ret = fn(param);
                                } catch (e) {
                                    window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, e instanceof Error ? e.message : String(e));
                                    return;
                                }
                                if (ret && typeof ret.then == "function") {
                                    ret.then(
                                        function (v) {
                                            window.AndroidRPCBridge.sendRpcCallResult(uuid, 0, JSON.stringify(v));
                                        },
                                        function (err) {
                                            window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, err instanceof Error ? err.message : String(err));
                                        }
                                    );
                                } else {
                                    window.AndroidRPCBridge.sendRpcCallResult(uuid, 0, JSON.stringify(ret));
                                }
                            } catch (e) {
                                window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, e instanceof Error ? e.message : String(e));
                            }
                        },
                    };
                }
                if (window.GLApiCore && !window.GLApiCore.callCallbackWithResult) {
                    window.GLApiCore.createGlobalFuncForCallback = function (callback) {
                        if (callback) {
                            var name =
                                "__GLOBAL_CALLBACK__" + window.GLApiCore.__GLOBAL_FUNC_INDEX__++;
                            window[name] = function () {
                                var args = arguments;
                                var func =
                                    typeof callback == "function" ? callback : window[callback];
                                if (typeof func === "function") {
                                    var result = func.apply(null, args);
                                    return result;
                                }
                                return null;
                            };
                            return name;
                        }
                        return null;
                    };
                    window.GLApiCore.callCallbackWithResult = function (cbName, param, uuid) {
                        try {
                            var fn = null;
                            var tmp;
                            if (typeof cbName == "function") {
                                fn = cbName;
                            } else {
                                if ((tmp = window[cbName]) && typeof tmp == "function") {
                                    fn = tmp;
                                }
                            }
                            if (!fn) {
                                window.AndroidRPCBridge.sendRpcCallResult(uuid, 404, "function not found");
                                return;
                            }
                            var ret;
                            try {
                                ret = fn(param);
                            } catch (e) {
                                window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, e instanceof Error ? e.message : String(e));
                                return;
                            }
                            if (ret && typeof ret.then == "function") {
                                ret.then(
                                    function (v) {
                                        window.AndroidRPCBridge.sendRpcCallResult(uuid, 0, JSON.stringify(v));
                                    },
                                    function (err) {
                                        window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, err instanceof Error ? err.message : String(err));
                                    }
                                );
                            } else {
                                window.AndroidRPCBridge.sendRpcCallResult(uuid, 0, JSON.stringify(ret));
                            }
                        } catch (e) {
                            window.AndroidRPCBridge.sendRpcCallResult(uuid, -2, e instanceof Error ? e.message : String(e));
                        }
                    }
                };
                window.YYApiCore = window.GLApiCore;
            }
        })();
    """.trimIndent()

    /**
     * If document.body is missing, the script logs an error and stops. Otherwise a
     * MutationObserver watches the whole body for changes to attributes, text and child nodes.
     * Each batch of changes is reported as "textContentUpdate" if it touched text, or
     * "bodyContentUpdate" if not, and then the canvases are rechecked. The canvas check searches
     * the document and its nested open shadow roots, and reports "validCanvasOn" or
     * "validCanvasOff" only when the presence of a canvas with nonzero size changes. Animation and
     * transition events captured on body are reported by their event names. Every report carries
     * the last 200 characters of the body text. In this Kotlin raw string, ${'$'} emits a literal
     * dollar sign so the JavaScript template literals survive.
     */
    var webDomChangeJs = """
/// esbuild dom_change_notify.origin.js --minify --outfile=dom_change_notify.js
/// terser dom_change_notify.origin.js -o dom_change_notify.js -c -m


!function () {
    const body = document.body;
    if (!body) {
        console.error("aea6b7a0-64ea-5248-84a6-092a4148fe3d");
        return;
    }

    const debounce = (fn, delay) => {
        let timer;
        return (...args) => {
            clearTimeout(timer);
            timer = setTimeout(() => fn.apply(this, args), delay);
        };
    };
    function throttle(mainFunction, delay) {
        let timerFlag = null; // Variable to keep track of the timer

        // Returning a throttled version
        return (...args) => {
            if (timerFlag === null) { // If there is no timer currently running
                mainFunction(...args); // Execute the main function
                timerFlag = setTimeout(() => { // Set a timer to clear the timerFlag after the specified delay
                    timerFlag = null; // Clear the timerFlag to allow the main function to be executed again
                }, delay);
            }
        };
    }

    const getLast200Chars = () => {
        const text = document.body?.innerText || "";
        return text.slice(-200);
    };

    // 添加通知显示功能
    const addNotification = (type, message) => {
        const notifications = document.getElementById('notifications');
        if (notifications) {
            const time = new Date().toLocaleTimeString();
            const div = document.createElement('div');
            div.innerHTML = `${'$'}{time} - ${'$'}{type}: ${'$'}{message.substring(0, 50)}...`;
            notifications.appendChild(div);

            // 保持最多10条记录
            while (notifications.children.length > 10) {
                notifications.removeChild(notifications.firstChild);
            }
            notifications.scrollTop = notifications.scrollHeight;
        }
    };
    const notify = (type) => {

        const message = getLast200Chars();
        console.info(`notify.${'$'}{type} msg=${'$'}{message}`)
        if (window.webkit?.messageHandlers?.__dom_changed_notification) {
            window.webkit.messageHandlers.__dom_changed_notification.postMessage({
                "type": type,
                "message": message
            });
        }
        // 适配Android
        if (window.AndroidWebContentChangeBridge?.onDomChange) {
            window.AndroidWebContentChangeBridge?.onDomChange(type, message)
        }
    }
    //     const notify = throttle((type) => {
    //         const message = getLast200Chars();

    //         // 原始的webkit通知
    // if (window.webkit?.messageHandlers?.__dom_changed_notification) {
    //     window.webkit.messageHandlers.__dom_changed_notification.postMessage({
    //         type,
    //         message,
    //         timestamp: Date.now()
    //     });
    // }

    //         // 添加可视化通知
    //         addNotification(type, message);
    // //        console.log(`DOM变化通知: ${'$'}{type}`, message);
    //     }, 16);
    /// 监听canvas状态，canvas需要持续刷新

    let hasValidCanvas = false;
    function checkCanvasStatus() {
        const allRoots = [document];

        function collectShadowRoots(root) {
            const walker = document.createTreeWalker(root, NodeFilter.SHOW_ELEMENT);
            let node;
            while ((node = walker.nextNode())) {
                if (node.shadowRoot) {
                    allRoots.push(node.shadowRoot);
                    collectShadowRoots(node.shadowRoot);
                }
            }
        }

        collectShadowRoots(document.body);

        const validNow = allRoots.some(root =>
            [...root.querySelectorAll('canvas')].some(c => c.width > 0 && c.height > 0)
        );

        if (validNow && !hasValidCanvas) {
            hasValidCanvas = true;
            notify("validCanvasOn");
        } else if (!validNow && hasValidCanvas) {
            hasValidCanvas = false;
            notify("validCanvasOff");
        }
    }

    // 更精确的MutationObserver配置
    const observer = new MutationObserver((mutations) => {
        let hasTextChange = false;
        mutations.forEach(mutation => {
            if (mutation.type === 'characterData' ||
                (mutation.type === 'childList' && mutation.target.nodeType === Node.TEXT_NODE)) {
                hasTextChange = true;
            }
        });

        if (hasTextChange) {
            notify("textContentUpdate");
        } else {
            notify("bodyContentUpdate");
        }
        checkCanvasStatus()
    });

    observer.observe(body, {
        attributeOldValue: true,
        attributes: true,
        characterData: true,
        characterDataOldValue: true,
        childList: true,
        subtree: true,
    });
    window.__dom_changed_observer = observer

    // 动画事件处理函数
    const handleAnimationStart = (e) => notify('animationstart');
    const handleAnimationEnd = (e) => notify('animationend');
    const handleAnimationIteration = (e) => notify('animationiteration');
    const handleAnimationCancel = (e) => notify('animationcancel');

    // 过渡事件处理函数
    const handleTransitionStart = (e) => notify('transitionstart');
    const handleTransitionEnd = (e) => notify('transitionend');
    const handleTransitionRun = (e) => notify('transitionrun');
    const handleTransitionCancel = (e) => notify('transitioncancel');

    // 监听动画事件
    body.addEventListener("animationstart", handleAnimationStart, true);      // 动画开始
    body.addEventListener("animationend", handleAnimationEnd, true);          // 动画结束
    body.addEventListener("animationiteration", handleAnimationIteration, true); // 动画迭代（循环时）
    body.addEventListener("animationcancel", handleAnimationCancel, true);   // 动画取消

    // 监听过渡事件
    body.addEventListener("transitionstart", handleTransitionStart, true);   // 过渡开始
    body.addEventListener("transitionend", handleTransitionEnd, true);       // 过渡结束
    body.addEventListener("transitionrun", handleTransitionRun, true);       // 过渡运行
    body.addEventListener("transitioncancel", handleTransitionCancel, true); // 过渡取消
    checkCanvasStatus()

    // 初始化通知
    if (document.readyState === "complete" || document.readyState === "interactive") {
        notify("initialLoad");
    } else {
        document.addEventListener("DOMContentLoaded", () => notify("DOMContentLoaded"));
    }

    // 更新监听状态
    // const statusElement = document.getElementById('monitor-status');
    // if (statusElement) {
    //     statusElement.textContent = '已激活';
    //     statusElement.style.color = '#4ade80';
    // }
    console.log("vxhNpv4orTbdtJ1xKVfUXc1FjtdQkg - DOM监听已启动");

}();
""".trimIndent()
}
