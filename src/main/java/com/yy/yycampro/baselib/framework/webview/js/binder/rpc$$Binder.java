/*
 * Exposes a JavaScript module named "rpc" whose eight calls are all forwarded to one RPCMethod
 * instance per bound object, created on first use. A host first calls inject with an object, which
 * creates that object's slot in bindObjs and fills the method list that contains reads. invoke
 * then matches the method name, fetches or creates the RPCMethod stored under its class-name key,
 * and either calls it inline with the Context from the JsApiParam or hands the call to a
 * cross-process delegate. release drops the object's slot and lets every stored value that is a
 * JsLifecycleProvider release itself.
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

/**
 * Every per-object lookup here is keyed by System.identityHashCode, so any equals or hashCode
 * override on the target plays no part in which slot it gets.
 */
public class rpc$$Binder implements JsBinder {
    /**
     * Per-target storage: the outer key is the target's identity hash, and the inner map holds
     * handler instances keyed by their fully qualified class name. It is null until the first
     * inject.
     */
    private Map<Integer, Map<String, Object>> bindObjs;
    /**
     * Names that invoke recognises. The list is filled once, on the first inject, and is a
     * CopyOnWriteArrayList, so contains can read it without locking while another thread injects.
     */
    private List<String> methods;

    @Override
    public boolean contains(String method) {
        // Before any inject the list is null, so every name, known or not, reports false.
        if (methods != null) {
            return methods.contains(method);
        }
        return false;
    }

    @Override
    public String getModuleName() {
        return "rpc";
    }

    @Override
    public void inject(Object obj) {
        // Lazy creation leaves bindObjs null until this point, which is why release checks it for
        // null.
        if (bindObjs == null) {
            bindObjs = new ConcurrentHashMap<>();
        }
        Integer keyHashCode = System.identityHashCode(obj);
        // A second inject of the same object keeps its existing inner map, so handlers created
        // earlier for that object survive re-injection.
        if (!bindObjs.containsKey(keyHashCode)) {
            ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
            bindObjs.put(keyHashCode, bindObj);
        }
        // The list is built only once and shared by all later injected objects. One entry is
        // spelled "broadcase", and the JavaScript side must send exactly that string for the call
        // to match.
        if (methods == null) {
            methods = new CopyOnWriteArrayList();
            methods.add("registerReceiver");
            methods.add("unregisterReceiver");
            methods.add("broadcase");
            methods.add("registerRPCServer");
            methods.add("unregisterRPCServer");
            methods.add("rpcCall");
            methods.add("registerRPCDiscover");
            methods.add("unregisterRPCDiscover");
        }
    }

    /**
     * Dispatches one JavaScript call by exact, case-sensitive name. It returns null for a null
     * name, null when the call is handed to a cross-process delegate, the handler's own string
     * when run inline, and "error:not match the method" for any other name. jsApiParam must be
     * null or a UiJsParam, because every path casts it to that type.
     */
    @Override
    public String invoke(final Object target, String method, final String param, final IApiModule.JsCallback callback, final JsApiParam jsApiParam) {
        if (method == null) {
            return null;
        }
        // A webview without a stored map gets an empty one here, so the lookup in each branch
        // below finds it.
        if (bindObjs != null && !bindObjs.containsKey(System.identityHashCode(target))) {
            bindObjs.put(System.identityHashCode(target), new ConcurrentHashMap<String, Object>());
        }
        // Each branch below follows the same four steps: find the target's map, ensure an
        // RPCMethod is stored under its class-name key, read the Context from the holder, and then
        // run the handler through the delegate or inline.
        if ("registerReceiver".equals(method)) {
            // bindMap is whatever StringBuilderUtils.find returns for bindObjs and target. It is
            // final so the anonymous ExecuteJsMethod can still use it when the delegate runs it
            // later.
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            // One RPCMethod per target is created on its first call and then reused by all eight
            // calls for that target, so all of them act on the same instance until release.
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            // This stays null when jsApiParam or its context holder is missing, and the inline
            // handler then receives a null Context.
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            // instanceof is false for null, so a null param and any param that is not
            // cross-process both skip to the inline call at the end.
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                // With a delegate present, the handler runs inside executeJsMethod with the
                // Activity the delegate supplies, which shadows the Context read above. invoke
                // returns null right away and the handler's return value is discarded, so any
                // answer reaches JavaScript only through callback.
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                // A cross-process param without a delegate is handled like a local one: the call
                // runs inline with the holder's Context, and the handler's result is returned.
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            // Local path: the handler's string is returned straight to the caller of invoke.
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // The steps are the same as for registerReceiver, but the call goes to unregisterReceiver
        // on the same cached RPCMethod, so it acts on the object the earlier register call used.
        if ("unregisterReceiver".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            // The Context is read before the cross-process check, but it is only used on the two
            // inline paths; the delegated path uses the delegate's Activity instead.
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterReceiver(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // The name "broadcase" is matched literally and forwarded to RPCMethod.broadcase with the
        // same parameters as the other calls.
        if ("broadcase".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            // A delegated broadcase returns null at once, so JavaScript cannot read a synchronous
            // result on that path.
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).broadcase(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).broadcase(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).broadcase(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // registerRPCServer makes the same deferred-or-inline choice. Under a delegate its result
        // is dropped and null is returned.
        if ("registerRPCServer".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // The JavaScript name unregisterRPCServer maps to the Java method unregisterPRCServer. The
        // two spellings differ, and each must stay as it is for the call to link.
        if ("unregisterRPCServer".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterPRCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterPRCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterPRCServer(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // For rpcCall, an inline call returns whatever string RPCMethod.rpcCall produces. A
        // delegated call returns null, and any answer travels through callback.
        if ("rpcCall".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).rpcCall(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).rpcCall(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).rpcCall(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // registerRPCDiscover and unregisterRPCDiscover below repeat the same pattern on the
        // shared RPCMethod.
        if ("registerRPCDiscover".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).registerRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // This is the last recognised name; the checks run in list order, and each name is
        // compared at most once per invoke.
        if ("unregisterRPCDiscover".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.find(bindObjs, target);
            if (bindMap == null) {
                Integer keyHashCode = System.identityHashCode(target);
                ConcurrentHashMap<String, Object> bindObj = new ConcurrentHashMap<>();
                bindObjs.put(keyHashCode, bindObj);
            }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod", new RPCMethod());
            }
            Context currentEntryRPC = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                currentEntryRPC = (Context) jsApiParam.getContextHolder().get();
            }
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                BaseCrossProcessApiParam crossProcessParam = (BaseCrossProcessApiParam)jsApiParam;
                if (crossProcessParam.getJsMethodDelegate() != null) {
                    crossProcessParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity currentEntryRPC) {
                            ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
                        }
                    }
                    );
                    return null;
                }
                return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
            }
            return ((RPCMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.rpc.RPCMethod")).unregisterRPCDiscover(param, currentEntryRPC, callback, (UiJsParam) jsApiParam);
        }
        // Reached for any non-null name that is not one of the eight above. No handler is created
        // and bindObjs is not touched in that case.
        return "error:not match the method";
    }

    /**
     * Undoes inject for one object: it looks up the slot by identity hash, removes the slot, and
     * then releases each stored handler that implements JsLifecycleProvider.
     */
    @Override
    public void release(Object obj) {
        // There is nothing to do if inject was never called, because bindObjs is still null.
        if (bindObjs != null) {
            Integer keyHashCode = System.identityHashCode(obj);
            Map<String, Object> identityHashMap = bindObjs.get(keyHashCode);
            if (identityHashMap != null) {
                // The slot is removed before the release loop, so it is already gone from bindObjs
                // even if one of the release calls throws.
                bindObjs.remove(keyHashCode);
                for (Object bindObj : identityHashMap.values()) {
                    // Stored values that do not implement JsLifecycleProvider are simply dropped
                    // along with the map.
                    if (bindObj != null && bindObj instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider)bindObj).release();
                    }
                }
            }
        }
    }
}
