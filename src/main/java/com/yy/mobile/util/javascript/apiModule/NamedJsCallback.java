package com.yy.mobile.util.javascript.apiModule;

/**
 * 带 js 回调名的 JsCallback
 */
public abstract class NamedJsCallback implements IApiModule.JsCallback {
    public abstract String getCallbackName();
}
