/*
 * Exposes a set of UI operations under the JavaScript module name "ui" by routing string method
 * names from a web page to a UIMethod instance kept per bound object. inject registers an object
 * under its identity hash and, the first time it runs, fills the shared list of names that
 * contains answers from. invoke matches the name, fetches that object's map, makes sure a UIMethod
 * is stored in it, resolves a Context and forwards the call. Fourteen of the names can hand the
 * call to a cross-process delegate and then return null; the other ten always run in place and
 * return UIMethod's result. release takes the same object, drops its map and releases any
 * lifecycle-aware values held in it.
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
import com.yy.yycampro.baselib.framework.webview.method.UIMethod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringBuilderUtils;

/**
 * Binder for the "ui" module; it keeps no UI logic itself and only looks up, creates and calls the
 * UIMethod tied to each injected object.
 */
public class ui$$Binder implements JsBinder {

    /**
     * Per-object storage keyed by System.identityHashCode of the injected object; each value maps
     * a full class name to the instance created for that object, so two bound objects never share
     * a UIMethod. Null until the first inject.
     */
    private Map<Integer,Map<String,Object>> bindObjs;
    /**
     * Names this binder answers to, shared by all injected objects and filled once on the first
     * inject; null before then.
     */
    private List<String> methods;
    /**
     * Reports whether a name is one of the 24 registered names, by a case-sensitive linear scan of
     * the list; for example "toast" gives true and "Toast" gives false.
     */
    @Override
    public boolean contains(String method){
        // Before any inject the list is still null, so every name is reported as unsupported
        // rather than throwing.
        if(methods != null){
            return methods.contains(method);
        }
        return false;
    }

    /**
     * Fixed module name under which this binder's methods are reached; it has to match the prefix
     * the page uses when it calls, or none of these methods will be found.
     */
    @Override
    public String getModuleName(){
        return "ui";
    }

    /**
     * Registers obj so that later invoke and release calls can find its own map, and builds the
     * list of supported names on the first call; calling it again with the same object leaves the
     * existing map and any UIMethod already created for it in place.
     */
    @Override
    public void inject(Object obj){
        // The outer map is created lazily here, so a binder that never gets an inject call holds
        // no storage at all.
        if(bindObjs == null){
            bindObjs = new ConcurrentHashMap<Integer,Map<String,Object>>();
        }
        // identityHashCode ignores any equals or hashCode override on obj, so two different
        // objects that compare equal still get two separate maps, and release must be passed the
        // very same instance.
        Integer id = System.identityHashCode(obj);
        // Only an object without an entry gets a fresh empty map; a repeated inject keeps the old
        // map, so a UIMethod created by an earlier invoke is not thrown away.
        if(!bindObjs.containsKey(id)){
            Map<String,Object> map = new ConcurrentHashMap<String,Object>();
            bindObjs.put(id,map);
        }
        // The list is built once and then shared by every object injected into this binder; later
        // injects skip this block entirely.
        if (this.methods == null){
            this.methods = new CopyOnWriteArrayList<String>();
            // Each string added here must be spelled exactly as in the matching method.equals test
            // inside invoke, or contains will accept a name that invoke then rejects with the
            // error string.
            this.methods.add("goto");
                  this.methods.add("popViewController");
                  this.methods.add("dismissViewController");
                  this.methods.add("setNavigationBarTitle");
                  this.methods.add("toast");
                  this.methods.add("setNavigationBarAppearance");
                  this.methods.add("onModifyPasswordResult");
                  this.methods.add("gotoBrowser");
                  this.methods.add("showAlertDialog");
                  this.methods.add("logout");
                  this.methods.add("webViewLog");
                  this.methods.add("getOrientation");
                  this.methods.add("getScreenInfo");
                  this.methods.add("copyText");
                  this.methods.add("isDarkMode");
                  this.methods.add("openNotificationPermission");
                  this.methods.add("launchWeChatMiniProgram");
                  this.methods.add("setPullRefreshEnable");
                  this.methods.add("lgnBindMobileSuccess");
                  this.methods.add("openHalfWindow");
                  this.methods.add("openCameraOrAlbum");
                  this.methods.add("setNavigationBar");
                  this.methods.add("showBackBtn");
                  this.methods.add("hideBackBtn");
              }
              
    }

    // Dispatches a JS call to the UIMethod bound to obj; cross-process params with a
    // delegate run the call on the delegate's activity and return null.
    @Override
    public String invoke(Object obj, final String method, String param, final IApiModule.JsCallback callback, final JsApiParam jsApiParam){
        // A null name returns null, while an unknown non-null name falls through to the error
        // string at the end, so callers can tell the two cases apart.
        if(method == null){
            return null;
        }else{
            // An object without a stored map gets an empty one here, so the lookup in each branch
            // below finds it.
            if(bindObjs != null && !bindObjs.containsKey(System.identityHashCode(obj))){
                bindObjs.put(System.identityHashCode(obj),new ConcurrentHashMap<String,Object>());
            }
            // Assigned exactly once in every branch, from the context holder when one is present;
            // inside the delegated callbacks a parameter of the same name shadows it, so those
            // calls receive the delegate's Activity and not this Context.
            final Context activity;
            // Every branch below follows the same steps: get obj's map, make sure the UIMethod
            // entry exists, resolve the Context, then either delegate or call directly. This first
            // branch is described in full and the later ones only where they differ.
            if(method.equals("goto")){
                // The map for obj is read from bindObjs through StringBuilderUtils.lookup, the
                // same outer map that inject fills under obj's identity hash; it is declared final
                // because the anonymous callback below captures it.
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                // When the map has no entry under UIMethod's full class name, createInstance is
                // handed that name and the map; every read below uses the same key, so they depend
                // on this call having filled it.
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                // Without a JsApiParam or a context holder the Context stays null, and UIMethod
                // receives null on the direct path.
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                // Delegation applies only when the param is a BaseCrossProcessApiParam whose
                // delegate is non-null; a plain JsApiParam, or a cross-process one without a
                // delegate, takes the direct call below.
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    // The delegate decides when and with which Activity the callback runs;
                    // whatever goTo returns inside it is discarded, so on this path results can
                    // only reach the page through callback.
                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            goTo(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    // A null return tells the caller that the result, if any, will arrive through
                    // the callback, not as a return value.
                    return null;
                }
                // Direct path: UIMethod's String goes straight back to the caller. The cast means
                // a non-null jsApiParam must be a UiJsParam here, or a ClassCastException is
                // thrown; a null param casts to null without error.
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                goTo(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Same delegate-or-direct shape as goto, forwarding param, Context or Activity,
            // callback and the param cast to UiJsParam to popViewController.
            if(method.equals("popViewController")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            popViewController(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                popViewController(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Mirrors popViewController; only the UIMethod method called differs, so changes to
            // the shared steps must be made in every branch by hand.
            if(method.equals("dismissViewController")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            dismissViewController(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                dismissViewController(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Same four arguments as goto; on the delegated path the title update runs inside the
            // delegate's callback with its Activity, and the caller gets null.
            if(method.equals("setNavigationBarTitle")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            setNavigationBarTitle(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                setNavigationBarTitle(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Delegates like the branches above but passes only param, Context and callback, with
            // no UiJsParam, so this branch accepts any JsApiParam subtype without a cast.
            if(method.equals("toast")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    // As in goto, this callback's Activity parameter is used instead of the
                    // Context read from the holder.
                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            toast(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                toast(param,activity,callback);
            }
            // Three-argument form like toast: with a delegate present it returns null, otherwise
            // it returns the UIMethod result.
            if(method.equals("setNavigationBarAppearance")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            setNavigationBarAppearance(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                setNavigationBarAppearance(param,activity,callback);
            }
            // Three-argument delegating form; for example, a cross-process param with a delegate
            // yields null here even if onModifyPasswordResult itself would have returned a string.
            if(method.equals("onModifyPasswordResult")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            onModifyPasswordResult(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                onModifyPasswordResult(param,activity,callback);
            }
            // Three-argument delegating form, forwarding param, Context or delegate Activity, and
            // callback.
            if(method.equals("gotoBrowser")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            gotoBrowser(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                gotoBrowser(param,activity,callback);
            }
            // Three-argument delegating form; a dialog shown on the delegated path gets the
            // delegate's Activity, which matters when the Context held by the param lives in
            // another process.
            if(method.equals("showAlertDialog")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            showAlertDialog(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                showAlertDialog(param,activity,callback);
            }
            // Last of the ten leading names that can be delegated; it uses the same three-argument
            // form as toast.
            if(method.equals("logout")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            logout(param,activity,callback);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                logout(param,activity,callback);
            }
            // First of ten branches with no delegation check: even a cross-process param with a
            // delegate gets a direct call and a returned value. Only param and callback are
            // passed, so the Context resolved just above does not reach UIMethod here.
            if(method.equals("webViewLog")){
                // Not final, unlike the delegating branches, because no anonymous class captures
                // it.
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                webViewLog(param,callback);
            }
            // Direct call that passes the Context and callback but not param, so any argument text
            // the page sends with this name is ignored.
            if(method.equals("getOrientation")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                getOrientation(activity,callback);
            }
            // Same shape as getOrientation: Context and callback are passed, param is not, and the
            // result is returned directly.
            if(method.equals("getScreenInfo")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                getScreenInfo(activity,callback);
            }
            // Passes param and callback only, like webViewLog; the work runs in the calling
            // process whatever kind of JsApiParam is given.
            if(method.equals("copyText")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                copyText(param,callback);
            }
            // Passes param and callback only, and returns UIMethod's string directly to the
            // caller.
            if(method.equals("isDarkMode")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                isDarkMode(param,callback);
            }
            // Unlike the earlier branches this one hands UIMethod the whole JsApiParam uncast, so
            // it accepts any subtype and leaves any Context lookup to UIMethod.
            if(method.equals("openNotificationPermission")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                openNotificationPermission(param,jsApiParam,callback);
            }
            // Same uncast form as openNotificationPermission: param, jsApiParam and callback, with
            // a direct return.
            if(method.equals("launchWeChatMiniProgram")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                launchWeChatMiniProgram(param,jsApiParam,callback);
            }
            // Uncast form; jsApiParam itself is forwarded, so UIMethod can reach whatever it
            // carries beyond the Context holder.
            if(method.equals("setPullRefreshEnable")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                setPullRefreshEnable(param,jsApiParam,callback);
            }
            // Uncast form with a direct return; no delegate is consulted even for a cross-process
            // param.
            if(method.equals("lgnBindMobileSuccess")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                lgnBindMobileSuccess(param,jsApiParam,callback);
            }
            // Last of the ten direct-only branches, again forwarding the uncast jsApiParam.
            if(method.equals("openHalfWindow")){
                java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                openHalfWindow(param,jsApiParam,callback);
            }
            // Back to the delegating form with four arguments and the UiJsParam cast, so bindMap
            // is final again for capture by the callback.
            if(method.equals("openCameraOrAlbum")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    // The camera or album request is started inside the delegate's callback, using
                    // the Activity it supplies, and the caller gets null at once.
                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            openCameraOrAlbum(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                openCameraOrAlbum(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Four-argument delegating form like goto; a non-null jsApiParam must be a UiJsParam
            // on either path.
            if(method.equals("setNavigationBar")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            setNavigationBar(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                setNavigationBar(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Four-argument delegating form; showBackBtn and hideBackBtn differ only in the
            // UIMethod method called.
            if(method.equals("showBackBtn")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            showBackBtn(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                showBackBtn(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Last registered name; anything that reaches past this branch is a name none of the
            // tests matched.
            if(method.equals("hideBackBtn")){
                final java.util.Map<String,Object> bindMap = (java.util.Map<String,Object>) StringBuilderUtils.lookup(bindObjs,obj);
                if(bindMap == null){
                    Integer id = System.identityHashCode(obj);
                    Map<String,Object> map = new ConcurrentHashMap<String,Object>();
                    bindObjs.put(id,map);
                }
                if(bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod") == null){
                    StringBuilderUtils.createInstance("com.yy.yycampro.baselib.framework.webview.method.UIMethod",bindMap);
                }
                if(jsApiParam != null && jsApiParam.getContextHolder() != null){
                    activity = (Context)jsApiParam.getContextHolder().get();
                }else{
                    activity = null;
                }
                if(jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam
                    && ((BaseCrossProcessApiParam)jsApiParam).getJsMethodDelegate() != null){
                    BaseCrossProcessApiParam baseCrossProcessApiParam = (BaseCrossProcessApiParam)jsApiParam;

                    baseCrossProcessApiParam.getJsMethodDelegate().executeJsMethod(new ExecuteJsMethod() {
                        @Override
                        public void onExecuteJsMethod(Activity activity) {
                            ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                            hideBackBtn(param,activity,callback, (UiJsParam)jsApiParam);
                        }
                    });
                    return null;
                }
                return ((UIMethod)bindMap.get("com.yy.yycampro.baselib.framework.webview.method.UIMethod")).
                hideBackBtn(param,activity,callback, (UiJsParam)jsApiParam);
            }
            // Returned for any non-null name not matched above, including names that differ only
            // in case; calling contains first avoids reaching this string.
            return "error:not match the method";
        }
    }

    /**
     * Drops everything bound to obj; it must be given the same instance that was injected, because
     * the key is its identity hash. Values that implement JsLifecycleProvider get release called
     * on them.
     */
    @Override
    public void release(Object obj){
        // Called before any inject, there is nothing stored, so this returns instead of failing on
        // the null map.
        if(bindObjs == null){
           return;
        }
        // Built the same way as in inject, so the map found is the one inject created for this
        // instance.
        Integer id = System.identityHashCode(obj);
        Map<String,Object> map = bindObjs.get(id);
        if(map != null){
            // The entry is removed before its values are released, so a later invoke for the same
            // object finds no old map while the release loop is still running.
            bindObjs.remove(id);
            for(Object o : map.values()){
                // Values that do not implement JsLifecycleProvider are skipped; a null entry
                // already fails instanceof, so the explicit null test changes nothing.
                if(o != null && o instanceof JsLifecycleProvider){
                    ((JsLifecycleProvider)o).release();
                }
            }
        }
    }
}
