/*
 * Exposes a JavaScript module named "pay" with four calls, requestPay,
 * queryGooglePlayProductDetails, queryChargeOrderStatus and getEnvValues, all forwarded to a
 * single PayMethod object kept per bound service. inject registers the service under its identity
 * hash and fills the method list once, and contains answers from that list. invoke finds or
 * creates the service's map, creates the PayMethod on first use by whichever call comes first, and
 * then either calls it directly or lets a cross-process delegate run it with its current Activity.
 * release removes the service's map and releases any stored object that is a JsLifecycleProvider.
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
import com.yy.yycampro.baselib.framework.webview.method.PayMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

public class pay$$Binder implements JsBinder {

    /**
     * Names accepted by contains; it is null until inject first runs, so contains returns false
     * for every name before that.
     */
    private List<String> methods;
    /**
     * Keyed by System.identityHashCode of each injected service; the inner map is keyed by the
     * handler's fully qualified class name and holds the shared PayMethod.
     */
    private Map<Integer, Map<String, Object>> bindObjs;

    @Override
    public String getModuleName() {
        return "pay";
    }

    /**
     * Must run before invoke, since bindObjs is only created here and invoke writes into it.
     * Injecting the same service again keeps its existing map and does not duplicate method names.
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
        // These four names must match the branches in invoke; a name added here without a branch
        // reaches the error string at the end of invoke.
        if (methods == null) {
            methods = new CopyOnWriteArrayList<>();
            methods.add("requestPay");
            methods.add("queryGooglePlayProductDetails");
            methods.add("queryChargeOrderStatus");
            methods.add("getEnvValues");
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
        // Each of the four branches repeats the same steps; only the PayMethod method called and
        // its arguments differ.
        if ("requestPay".equals(method)) {
                // A null result leads to a fresh map stored under the service's identity hash, so
                // later calls and release use that map.
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                // Whichever of the four calls runs first creates the PayMethod, and the other
                // three reuse it for that service.
                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.method.PayMethod", new PayMethod());
                }
                // Null when jsApiParam or its context holder is missing; the value is passed on
                // unchanged as the activity argument.
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        // When a delegate exists, requestPay runs inside onExecuteJsMethod with
                        // the delegate's current Activity, and invoke returns null immediately
                        // without the PayMethod result.
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).requestPay(param, currentActivity, callback, (UiJsParam) jsApiParam);
                            }
                        });
                        return null;
                    }
                    // Without a delegate this matches the non-cross-process path; requestPay is
                    // the only call here that also takes jsApiParam, which must be a UiJsParam or
                    // null for the cast to succeed.
                    return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).requestPay(param, activity, callback, (UiJsParam) jsApiParam);
                }
                return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).requestPay(param, activity, callback, (UiJsParam) jsApiParam);

        }
        // Unlike requestPay, this call receives only param, the activity and callback, so any
        // JsApiParam type works here.
        if ("queryGooglePlayProductDetails".equals(method)) {
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.method.PayMethod", new PayMethod());
                }
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        // As in requestPay, the delegate decides when this runs and supplies the
                        // Activity, while invoke returns null at once.
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryGooglePlayProductDetails(param, currentActivity, callback);
                            }
                        });
                        return null;
                    }
                    return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryGooglePlayProductDetails(param, activity, callback);
                }
                return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryGooglePlayProductDetails(param, activity, callback);

        }
        // Same sequence as queryGooglePlayProductDetails, calling queryChargeOrderStatus on the
        // shared PayMethod.
        if ("queryChargeOrderStatus".equals(method)) {
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.method.PayMethod", new PayMethod());
                }
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryChargeOrderStatus(param, currentActivity, callback);
                            }
                        });
                        return null;
                    }
                    return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryChargeOrderStatus(param, activity, callback);
                }
                return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).queryChargeOrderStatus(param, activity, callback);

        }
        // Same sequence again for getEnvValues; through a delegate its result is not returned from
        // invoke.
        if ("getEnvValues".equals(method)) {
                Map<String, Object> found = (Map<String, Object>) StringBuilderUtils.get(bindObjs, service);
                if (found == null) {
                    Integer code = System.identityHashCode(service);
                    found = new ConcurrentHashMap<>();
                    bindObjs.put(code, found);
                }
                final Map<String, Object> bindMap = found;

                if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod") == null) {
                    bindMap.put("com.yy.yycampro.baselib.framework.webview.method.PayMethod", new PayMethod());
                }
                final Context activity = (jsApiParam != null && jsApiParam.getContextHolder() != null) ? (Context) jsApiParam.getContextHolder().get() : null;
                if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;
                    if (baseCrossProcessApiParam.getJsMethodDelegate() != null) {
                        baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                            @Override
                            public void onExecuteJsMethod(Activity currentActivity) {
                                ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).getEnvValues(param, currentActivity, callback);
                            }
                        });
                        return null;
                    }
                    return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).getEnvValues(param, activity, callback);
                }
                return ((PayMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.PayMethod")).getEnvValues(param, activity, callback);

        }
        // Reached for any non-null name outside the four handled ones; a null name returned null
        // at the top instead.
        return "error:not match the method";
    }

    /**
     * The map is removed before its values are released, so repeated releases for the same service
     * are harmless, and a service that was never injected is ignored.
     */
    @Override
    public void release(Object service) {
        if (bindObjs != null) {
            Integer code = System.identityHashCode(service);
            Map<String, Object> map = bindObjs.get(code);
            if (map != null) {
                bindObjs.remove(code);
                // Only values implementing JsLifecycleProvider get release called; anything else
                // is dropped together with the map.
                for (Object value : map.values()) {
                    if (value != null && value instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider) value).release();
                    }
                }
            }
        }
    }
}
