/*
 * Exposes a JavaScript module named "device" whose eleven calls are all served by one lazily
 * created DeviceMethod per container object. inject registers an empty per-container map, keyed by
 * the container's identity hash, and fills the shared list of method names on its first run;
 * contains answers from that list, so it reports false for every name until inject has run once.
 * invoke matches the name, makes sure the container's map holds a DeviceMethod, reads a Context
 * from the api parameter and then either calls DeviceMethod directly or hands the call to a
 * cross-process delegate. release drops the container's map and releases any lifecycle-aware
 * objects it held.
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
import com.yy.yycampro.baselib.framework.webview.method.DeviceMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

public class device$$Binder implements JsBinder {
    /**
     * Names that contains accepts. The first inject creates this list and every container shares
     * it, so later inject calls leave it untouched; being a copy-on-write list, reads in contains
     * need no locking.
     */
    private List<String> methods;

    /**
     * Per-container objects, keyed by System.identityHashCode of the container given to inject,
     * invoke and release rather than by hashCode, so two distinct containers that compare equal
     * still get separate maps. The inner map is keyed by class name and here only ever holds an
     * entry under DeviceMethod.class.getName().
     */
    private Map<Integer, Map<String, Object>> bindObjs;

    @Override
    public String getModuleName() {
        return "device";
    }

    @Override
    public void inject(Object target) {
        // Created lazily on the first inject; invoke writes into bindObjs without a null check, so
        // inject must have run at least once before invoke is called.
        if (bindObjs == null) {
            bindObjs = new ConcurrentHashMap<>();
        }
        // The key follows the object instance, not its equality, so release has to be given the
        // very same instance to find this entry again.
        Integer key = System.identityHashCode(target);
        // A container that is injected twice keeps its existing map, so its DeviceMethod survives
        // the second inject instead of being replaced.
        if (!bindObjs.containsKey(key)) {
            Map<String, Object> bindMap = new ConcurrentHashMap<>();
            bindObjs.put(key, bindMap);
        }

        // Filled only on the first inject. These strings must match the branch tests in invoke
        // exactly, because invoke compares with equals; a name added here without a branch would
        // pass contains yet end in the error string.
        if (methods == null) {
            methods = new CopyOnWriteArrayList<>();
            methods.add("appVersion");
            methods.add("appBuild");
            methods.add("systemName");
            methods.add("systemVersion");
            methods.add("networkStatus");
            methods.add("deviceName");
            methods.add("hdid");
            methods.add("deviceInfo");
            methods.add("deviceCountryCode");
            methods.add("isGlobal");
            methods.add("environment");
        }
    }


    @Override
    public boolean contains(String method) {
        // Before any inject, methods is still null, so every name is reported as absent rather
        // than throwing.
        if (methods != null) {
            return methods.contains(method);
        }
        return false;
    }

    /**
     * Returns null when method is null or when the call is handed to a delegate, "error:not match
     * the method" for a name with no branch, and otherwise whatever the matching DeviceMethod call
     * returns. Branches are tried one after another with equals, so names are case-sensitive:
     * "AppVersion" skips every branch and gets the error string.
     */
    @Override
    public String invoke(final Object target, String method, final String params, final IApiModule.JsCallback callback, JsApiParam apiParam) {
        if (method == null) {
            return null;
        }
        if ("appVersion".equals(method)) {
            // StringBuilderUtils.lookup is asked for the target's map and its result is cast
            // without a check, so bindObjs must only ever hold Map<String, Object> values.
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            // Covers a target that reaches invoke with no map, for example after release removed
            // it: a fresh map is stored under the target's identity hash so that later calls on
            // the same instance reuse it.
            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            // Copied into a final local because the anonymous ExecuteJsMethod below captures it.
            final Map<String, Object> bindMap = foundMap;

            // One DeviceMethod per target, shared by all eleven names: whichever call comes first
            // creates it. If appVersion and then systemName are invoked for the same target, both
            // run on the same instance.
            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            // Null when apiParam or its context holder is null. Whatever the holder's get()
            // returns is cast to Context, so it must be a Context or null, and that value goes
            // unchanged to DeviceMethod on the direct path.
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            // Only a BaseCrossProcessApiParam can carry a delegate; any other JsApiParam, or a
            // null apiParam, takes the direct call in the outer else branch.
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                // Without a delegate, a cross-process parameter is handled just like a plain one,
                // and DeviceMethod runs at once with the Context read above.
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    // With a delegate, DeviceMethod receives the Activity passed to
                    // onExecuteJsMethod in place of the Context above, and the String it returns
                    // there is dropped because onExecuteJsMethod returns void.
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appVersion(params, activity, callback);
                        }
                    });
                    // invoke returns as soon as the work is handed over, whenever the delegate
                    // actually runs it, so the caller gets null and no synchronous result on this
                    // path.
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appVersion(params, context, callback);
                }

            } else {
                // Direct path for a plain JsApiParam or a null apiParam: the String from
                // DeviceMethod.appVersion becomes invoke's return value, and it runs on the
                // calling thread.
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appVersion(params, context, callback);
            }
        }
        // appBuild repeats the appVersion steps exactly; only the DeviceMethod call differs. Any
        // change to the map lookup, Context handling or delegate hand-off must therefore be
        // repeated in all eleven branches to keep them consistent.
        if ("appBuild".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appBuild(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appBuild(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).appBuild(params, context, callback);
            }
        }
        // If appVersion or appBuild already ran for this target, the DeviceMethod they stored is
        // reused here; the null check on the class-name key means creation happens at most once
        // per map.
        if ("systemName".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemName(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemName(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemName(params, context, callback);
            }
        }
        if ("systemVersion".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemVersion(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemVersion(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).systemVersion(params, context, callback);
            }
        }
        // As in every branch, the delegate path discards the String that networkStatus returns and
        // gives the caller null instead.
        if ("networkStatus".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).networkStatus(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).networkStatus(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).networkStatus(params, context, callback);
            }
        }
        // deviceName follows the same lookup-create-dispatch steps, reusing the target's shared
        // DeviceMethod.
        if ("deviceName".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceName(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceName(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceName(params, context, callback);
            }
        }
        // The name the page uses, "hdid", maps to DeviceMethod.getHdid rather than to a method
        // named hdid; renaming either side, or the entry in methods, breaks the match.
        if ("hdid".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).getHdid(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).getHdid(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).getHdid(params, context, callback);
            }
        }
        // deviceInfo shares the target's DeviceMethod like the rest; on the direct path its String
        // goes straight back to the caller.
        if ("deviceInfo".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceInfo(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceInfo(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceInfo(params, context, callback);
            }
        }
        // deviceCountryCode follows the same two-way dispatch: Activity from the delegate, or the
        // holder's Context directly.
        if ("deviceCountryCode".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceCountryCode(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceCountryCode(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).deviceCountryCode(params, context, callback);
            }
        }
        // isGlobal still returns a String to the caller, as invoke's return type requires, not a
        // boolean.
        if ("isGlobal".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).isGlobal(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).isGlobal(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).isGlobal(params, context, callback);
            }
        }
        // The last recognised name; a non-null name that fails this test has matched no branch at
        // all.
        if ("environment".equals(method)) {
            Map<String, Object> foundMap = (Map<String, Object>) StringBuilderUtils.lookup(bindObjs, target);

            if (null == foundMap) {
                Integer key = System.identityHashCode(target);
                foundMap = new ConcurrentHashMap<>();
                bindObjs.put(key, foundMap);
            }
            final Map<String, Object> bindMap = foundMap;

            if (bindMap.get(DeviceMethod.class.getName()) == null) {
                bindMap.put(DeviceMethod.class.getName(), new DeviceMethod());
            }
            final Context context = apiParam != null && apiParam.getContextHolder() != null ? (Context) apiParam.getContextHolder().get() : null;
            if (apiParam != null && apiParam instanceof BaseCrossProcessApiParam) {
                final BaseCrossProcessApiParam crossProcessApiParam = (BaseCrossProcessApiParam) apiParam;
                if (crossProcessApiParam.getJsMethodDelegate() != null) {
                    crossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).environment(params, activity, callback);
                        }
                    });
                    return null;
                } else {
                    return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).environment(params, context, callback);
                }

            } else {
                return ((DeviceMethod) bindMap.get(DeviceMethod.class.getName())).environment(params, context, callback);
            }
        }
        // Reached for any non-null name without a branch, for example "battery". It comes back as
        // an ordinary returned string, not an exception, so callers see it just like a normal
        // result.
        return "error:not match the method";
    }

    /**
     * Frees what invoke and inject stored for one container; the matching key is its identity
     * hash.
     */
    @Override
    public void release(Object container) {
        // Before the first inject there is nothing stored, so release does nothing.
        if (bindObjs != null) {
            // The same identity-hash key as in inject and invoke, so only the exact instance
            // passed there is found; an equal but different object finds nothing.
            Integer key = System.identityHashCode(container);
            Map<String, Object> bindMap = bindObjs.get(key);
            if (bindMap != null) {
                // Removed before its values are released, so a later invoke for the same container
                // builds a new map and a new DeviceMethod instead of reusing an object that has
                // already been released.
                bindObjs.remove(key);
                for (Object obj : bindMap.values()) {
                    // Only values that implement JsLifecycleProvider get release(); any other
                    // object is simply dropped along with the map.
                    if (obj != null && obj instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider) obj).release();
                    }
                }
            }

        }
    }
}
