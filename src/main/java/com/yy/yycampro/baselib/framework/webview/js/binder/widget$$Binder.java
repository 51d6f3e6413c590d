/*
 * Exposes a JavaScript module named "widget" with one call, updateCaptureMode, which is forwarded
 * to a WidgetMethod created on first use for each bound object. inject must run first: it creates
 * the object's slot in bindObjs and the one-entry method list that contains reads. invoke either
 * calls the handler inline with the Context from the JsApiParam, or passes it to a cross-process
 * delegate and returns null. release removes the slot and releases any JsLifecycleProvider it
 * held.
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
import com.yy.yycampro.baselib.framework.webview.method.WidgetMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

public class widget$$Binder implements JsBinder {
    /**
     * The map is keyed by the target's identity hash, and each inner map holds the WidgetMethod
     * under its fully qualified class name.
     */
    private Map<Integer, Map<String, Object>> bindObjs;
    private List<String> methods;

    @Override
    public boolean contains(String method) {
        if (methods != null) {
            return methods.contains(method);
        }
        return false;
    }

    @Override
    public String getModuleName() {
        return "widget";
    }

    @Override
    public void inject(Object obj) {
        if (bindObjs == null) {
            bindObjs = new ConcurrentHashMap<>();
        }
        Integer keyHashCode = System.identityHashCode(obj);
        if (!bindObjs.containsKey(keyHashCode)) {
            ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
            bindObjs.put(keyHashCode, bindObj);
        }
        // This is filled once with the single name invoke accepts. contains reports false for
        // everything until the first inject.
        if (methods == null) {
            methods = new CopyOnWriteArrayList();
            methods.add("updateCaptureMode");
        }
    }

    /**
     * The result is null for a null name or a delegated call, the handler's string for an inline
     * call, and the error string for any other name. jsApiParam must be null or a UiJsParam.
     */
    @Override
    public String invoke(final Object target, String method, final String param, final IApiModule.JsCallback callback, final JsApiParam jsApiParam) {
        if (method == null) {
            return null;
        }
        // A target without a stored map gets an empty one here, so the lookup below finds it.
        if (bindObjs != null && !bindObjs.containsKey(System.identityHashCode(target))) {
            bindObjs.put(System.identityHashCode(target), new ConcurrentHashMap<String, Object>());
        }
        if ("updateCaptureMode".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            // A single WidgetMethod is cached per target, so repeated updateCaptureMode calls from
            // the same target all reach the same instance.
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.WidgetMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.WidgetMethod", new WidgetMethod());
            }
            Context currentEntryWidget = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryWidget = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                // With a delegate, the call runs later with the delegate's Activity in place of
                // the Context read above, and its return value is discarded.
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryWidget) {
                            ((WidgetMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.WidgetMethod")).updateCaptureMode(param, currentEntryWidget, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((WidgetMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.WidgetMethod")).updateCaptureMode(param, currentEntryWidget, callback, (UiJsParam) jsApiParam);
            }
            return ((WidgetMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.WidgetMethod")).updateCaptureMode(param, currentEntryWidget, callback, (UiJsParam) jsApiParam);
        }
        // Any name other than updateCaptureMode ends here without creating a handler.
        return "error:not match the method";
    }

    /**
     * This removes the target's slot before releasing its JsLifecycleProvider values, and does
     * nothing if inject never ran.
     */
    @Override
    public void release(Object obj) {
        if (bindObjs != null) {
            Integer keyHashCode = System.identityHashCode(obj);
            Map<String, Object> identityHashMap = bindObjs.get(keyHashCode);
            if (identityHashMap != null) {
                bindObjs.remove(keyHashCode);
                for (Object bindObj : identityHashMap.values()) {
                    if (bindObj != null && bindObj instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider)bindObj).release();
                    }
                }
            }
        }
    }
}
