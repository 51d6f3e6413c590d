/*
 * Routes JavaScript calls for the module named "data" to a DataMethod instance kept separately for
 * each webview. inject must run first: it creates the shared map keyed by each webview's identity
 * hash and fills in the fifteen method names that contains reports. invoke matches the method
 * name, fetches that webview's map, creates the DataMethod under its class-name key on first use,
 * and forwards param and callback to it. release drops the webview's map and calls release on
 * every stored object that is a JsLifecycleProvider.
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
import com.yy.yycampro.baselib.framework.webview.method.DataMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

public class data$$Binder implements JsBinder {

    /**
     * The outer key is System.identityHashCode of a webview, so each webview instance gets its own
     * inner map however its equals behaves. Inner keys are the fully qualified class names of
     * handler objects. Both levels are ConcurrentHashMap, and the outer map is created lazily in
     * inject.
     */
    private Map<Integer, Map<String, Object>> bindObjs;
    /**
     * This stays null until the first inject, and until then contains returns false for every
     * name.
     */
    private List<String> methods;

    @Override
    public boolean contains(String method) {
        // Membership is an exact, case-sensitive string match against the names added in inject.
        if (methods != null) {
            return methods.contains(method);
        }
        return false;
    }

    @Override
    public String getModuleName() {
        // JavaScript uses this name to address the binder; the method names in invoke are matched
        // within it.
        return "data";
    }

    @Override
    public void inject(Object webview) {
        // Because the map is created lazily, bindObjs stays null until the first inject, and
        // release checks for that null.
        if (bindObjs == null) {
            bindObjs = new ConcurrentHashMap<>();
        }
        // identityHashCode ignores any overridden hashCode, so the key depends only on which
        // object instance is passed.
        final Integer hashKey = System.identityHashCode(webview);
        // A repeated inject for the same webview keeps its existing map, so handlers already
        // created for it are not replaced.
        if (!bindObjs.containsKey(hashKey)) {
            final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
            bindObjs.put(hashKey, binderObjectHashMap);
        }
        // The list is filled once per binder instance, and later injects for other webviews reuse
        // it. A CopyOnWriteArrayList fits a list that is written once and afterwards only read by
        // contains.
        if (this.methods == null) {
            this.methods = new CopyOnWriteArrayList<>();
            this.methods.add("webTicket");
            this.methods.add("isLogined");
            // The order of these names does not affect dispatch, because invoke matches each name
            // in its own if-else chain.
            this.methods.add("getOtp");
            this.methods.add("myUid");
            this.methods.add("getNotificationPermission");
            this.methods.add("getHttpHeader");
            this.methods.add("saveWebDataToDisk");
            this.methods.add("getWebDataFromDisk");
            this.methods.add("saveWebDataToCache");
            this.methods.add("getWebDataFromCache");
            this.methods.add("getCurrentLanguage");
            this.methods.add("countryCode");
            this.methods.add("getVipInfo");
            this.methods.add("notifyNative");
            this.methods.add("onTranslate");
        }
    }

    @Override
    public String invoke(Object webview, String method, final String param, final IApiModule.JsCallback callback, final JsApiParam jsApiParam) {
        // A null method name yields null, which differs from the error string returned for an
        // unrecognized name.
        if (method == null) {
            return null;
        }
        // A webview without a stored map gets an empty one here, so the lookup in each branch
        // below finds it.
        if (bindObjs != null && !bindObjs.containsKey(System.identityHashCode(webview))) {
            bindObjs.put(System.identityHashCode(webview), new ConcurrentHashMap<String, Object>());
        }
        // The literal comes first in each comparison, so equals never runs on a null method name.
        // Null has already been handled above in any case.
        if ("webTicket".equals(method)) {
            // Every branch resolves the same per-webview map through StringBuilderUtils.lookup, so
            // all fifteen methods share one DataMethod per webview under its class-name key.
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            // The DataMethod is created the first time any method is called for this webview and
            // is reused by later calls until release removes the map.
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            // The context comes from jsApiParam's context holder when one is supplied; otherwise
            // it stays null.
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // For a cross-process param that has a method delegate, the call is handed to the
            // delegate. The delegate decides when onExecuteJsMethod runs and which Activity it
            // receives.
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam apiParam = (BaseCrossProcessApiParam) jsApiParam;
                if (apiParam.getJsMethodDelegate() != null) {
                    // bindMap, param and callback are final so the anonymous ExecuteJsMethod can
                    // capture them and use them whenever the delegate runs it.
                    apiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).webTicket(param, activity, callback);
                        }
                    });
                    // The value returned by webTicket is discarded inside onExecuteJsMethod, so on
                    // this path invoke can only return null.
                    return null;
                } else {
                    // Without a delegate, webTicket runs synchronously with the holder's context,
                    // and its return value goes straight back to the caller.
                    return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).webTicket(param, context, callback);
                }
            } else {
                // Params that are not cross-process always take the direct path, even when they
                // carry a context holder.
                return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).webTicket(param, context, callback);
            }
        } else if ("isLogined".equals(method)) {
            // isLogined follows the same delegate-or-direct logic as webTicket, but it calls
            // isLogin and also passes jsApiParam cast to UiJsParam. For this method jsApiParam
            // must therefore be a UiJsParam or null; any other JsApiParam type throws
            // ClassCastException.
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // On this path jsApiParam must be both a BaseCrossProcessApiParam and a UiJsParam for
            // the later cast to succeed.
            if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam apiParam = (BaseCrossProcessApiParam) jsApiParam;
                if (apiParam.getJsMethodDelegate() != null) {
                    apiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).isLogin(param, activity, callback, (UiJsParam) jsApiParam);
                        }
                    });
                    // As with webTicket, the isLogin result is dropped inside the anonymous class,
                    // so the delegate path returns null.
                    return null;
                } else {
                    return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).isLogin(param, context, callback, (UiJsParam) jsApiParam);
                }
            } else {
                return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).isLogin(param, context, callback, (UiJsParam) jsApiParam);
            }
        } else if ("getOtp".equals(method)) {
            // Unlike webTicket and isLogined, getOtp and every method after it never go through
            // the delegate; they call DataMethod directly and return its result.
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // Only param and callback are forwarded, so getOtp works the same whatever kind of
            // JsApiParam arrives.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getOtp(param, callback);
        } else if ("myUid".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // myUid forwards the raw param string and the callback, and its return value becomes
            // invoke's result.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).myUid(param, callback);
        } else if ("getNotificationPermission".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // The JavaScript name getNotificationPermission maps to
            // DataMethod.getNotificationPermission1, so renaming either side means updating this
            // line.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getNotificationPermission1(param, callback);
        } else if ("getHttpHeader".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // getHttpHeader passes param through unchanged; any parsing of it happens in
            // DataMethod.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getHttpHeader(param, callback);
        } else if ("saveWebDataToDisk".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // saveWebDataToDisk and getWebDataFromDisk are separate JavaScript entries on the same
            // DataMethod instance, and each forwards the raw param string.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).saveWebDataToDisk(param, callback);
        } else if ("getWebDataFromDisk".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getWebDataFromDisk(param, callback);
        } else if ("saveWebDataToCache".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // The cache pair mirrors the disk pair: save and get each forward param and callback
            // to their own DataMethod method.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).saveWebDataToCache(param, callback);
        } else if ("getWebDataFromCache".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getWebDataFromCache(param, callback);
        } else if ("getCurrentLanguage".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // getCurrentLanguage, countryCode and getVipInfo take no param, so only the callback
            // is forwarded and any param sent from JavaScript has no effect.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getCurrentLanguage(callback);
        } else if ("countryCode".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // countryCode forwards only the callback, like getCurrentLanguage above.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).countryCode(callback);
        } else if ("getVipInfo".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).getVipInfo(callback);
        } else if ("notifyNative".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // notifyNative forwards both param and callback, so the page can send data along with
            // the notification.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).notifyNative(param, callback);
        } else if ("onTranslate".equals(method)) {
            final Map<String, Object> bindMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, webview);
            if (bindMap == null) {
                final Integer hashKey = System.identityHashCode(webview);
                final ConcurrentHashMap<String, Object> binderObjectHashMap = new ConcurrentHashMap<>();
                bindObjs.put(hashKey, binderObjectHashMap);
                }
            if (bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod") == null) {
                bindMap.put("com.yy.yycampro.baselib.framework.webview.method.DataMethod", new DataMethod());
            }
            Context context = null;
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                context = (Context) jsApiParam.getContextHolder().get();
            }

            // onTranslate is the last name registered in inject and the last branch here.
            return ((DataMethod) bindMap.get("com.yy.yycampro.baselib.framework.webview.method.DataMethod")).onTranslate(param, callback);
        }


        // Each of the fifteen names added in inject has a branch above, so this string is returned
        // only for names that contains would also reject. The string is handed back as the result;
        // no exception is thrown.
        return "error:not match the method";
    }

    @Override
    public void release(Object webview) {
        // Calling release before any inject does nothing, because bindObjs is still null.
        if (bindObjs != null) {
            Integer hashKey = System.identityHashCode(webview);
            Map<String, Object> binderObject = bindObjs.get(hashKey);
            // A webview that was never injected, or was already released, has no entry, so nothing
            // happens for it.
            if (binderObject != null) {
                // Once the entry is removed, the next inject for this webview starts with an empty
                // map, so a new DataMethod is created on the next call.
                bindObjs.remove(hashKey);
                for (Object object : binderObject.values()) {
                    if (object != null) {
                        // Only stored objects that implement JsLifecycleProvider have release
                        // called on them; others are simply dropped with the map.
                        if (object instanceof JsLifecycleProvider) {
                            ((JsLifecycleProvider) object).release();
                        }
                    }
                }
            }
        }
    }
}
