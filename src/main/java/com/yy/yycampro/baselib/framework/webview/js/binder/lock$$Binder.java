/*
 * Exposes a JavaScript module named "lock" whose two calls, lock and unlock, are forwarded to one
 * RPCMethod object kept per bound service. inject registers a service by its identity hash and
 * fills the method list once. contains reports whether a name is handled, and invoke lazily
 * creates the RPCMethod in that service's map, then either calls it directly or hands the call to
 * a cross-process delegate. release drops the service's map and releases any lifecycle-aware
 * objects in it, and inject has to run before invoke because both fields are only created there.
 */
package com.yy.yycampro.baselib.framework.webview.js.binder;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.js.BaseCrossProcessApiParam;
import com.yy.mobile.js.ExecuteJsMethod;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.js.JsBinder;
import com.yy.mobile.js.JsLifecycleProvider;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.yycampro.baselib.framework.webview.UiJsParam;
import com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

public class lock$$Binder implements JsBinder {

    /**
     * Names accepted by contains; it stays null until the first inject, so contains returns false
     * before then.
     */
    private List<String> methods;
    /**
     * Per-service object maps, keyed first by System.identityHashCode of the service and then by
     * the fully qualified class name of the handler stored inside.
     */
    private Map<Integer, Map<String, Object>> bindObjs;

    @Override
    public String getModuleName() {
        return "lock";
    }

    /**
     * A second call for the same service keeps its existing map, and the method list is filled
     * only on the first call, so repeated injections add no duplicate names.
     */
    @Override
    public void inject(final Object service) {
        if (bindObjs == null) {
            bindObjs = new ConcurrentHashMap<>();
        }
        Integer code = System.identityHashCode(service);
        if (!bindObjs.containsKey(code)) {
            Map<String, Object> map = new ConcurrentHashMap<>();
            bindObjs.put(code, map);
        }
        if (methods == null) {
            methods = new CopyOnWriteArrayList<>();
            methods.add("lock");
            methods.add("unlock");
        }
    }

    @Override
    public boolean contains(String method) {
        return methods != null && methods.contains(method);
    }

    @Override
    public String invoke(final Object service, String method, final String param, final IApiModule.JsCallback callback, final JsApiParam jsApiParam) {
        if (method == null)
            return null;
        if ("lock".equals(method)) {
                // If this lookup yields null, a new map is stored under the service's identity
                // hash so that later calls and release find the same map.
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                // The RPCMethod is created on first use and then shared by lock and unlock for the
                // same service.
                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
                }
                // The context is taken from the holder in jsApiParam and stays null when either
                // the param or its holder is missing.
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        // With a delegate present, the call runs only when the delegate invokes
                        // onExecuteJsMethod, using the Activity it passes rather than the context
                        // above. invoke itself returns null at once, so the RPCMethod's return
                        // value never comes back from here.
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).lock(param, currentActivity, callback, (UiJsParam) jsApiParam);
                            }
                        });
                        return null;
                    }
                    // A cross-process param without a delegate falls back to the same direct call
                    // as any other param; jsApiParam must be a UiJsParam or null here, or the cast
                    // throws.
                    return ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).lock(param, activity, callback, (UiJsParam) jsApiParam);
                }
                return ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).lock(param, activity, callback, (UiJsParam) jsApiParam);

        }
        // Same sequence as lock: find or create the service map, ensure the shared RPCMethod, then
        // dispatch directly or through the delegate.
        if ("unlock".equals(method)) {
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
                }
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unlock(param, currentActivity, callback, (UiJsParam) jsApiParam);
                            }
                        });
                        return null;
                    }
                    return ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unlock(param, activity, callback, (UiJsParam) jsApiParam);
                }
                return ((RPCMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unlock(param, activity, callback, (UiJsParam) jsApiParam);

        }
        // Any name other than lock or unlock yields this error string; a null name has already
        // returned null above.
        return "error:not match the method";
    }

    /**
     * The map is removed before its values are released, so a second release for the same service
     * finds nothing and does nothing; values that are not JsLifecycleProvider are simply dropped
     * with the map.
     */
    @Override
    public void release(Object service) {
        if (bindObjs != null) {
            Integer code = System.identityHashCode(service);
            Map<String, Object> map = bindObjs.get(code);
            if (map != null) {
                bindObjs.remove(code);
                for (Object value : map.values()) {
                    if (value != null && value instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider) value).release();
                    }
                }
            }
        }
    }
}
