/*
 * Contract for a named module that JavaScript calls into: invoke receives an operation name and
 * its parameter string, returns a JsInvokeResult, and may answer later through JsCallback, while
 * release clears the module's state.
 */
package com.yy.mobile.util.javascript.apiModule;

import android.content.Context;

public interface IApiModule {

    class JsInvokeResult {
        public String invokeResult;
        /**
         * Tells the caller whether the module handled the op; invokeResult carries the string
         * answer.
         */
        public boolean invokeSupport;

        @Override
        final public String toString() {
            return "JsInvokeResult{" +
                    "invokeResult='" + invokeResult + '\'' +
                    ", invokeSupport=" + invokeSupport +
                    '}';
        }
    }

    interface IApiTag {
    }

    /**
     * js回调java方法的异步调用，执行完可以自行回调给js
     */
    interface JsCallback {
        void invokeCallback(String result);
    }

    String moduleName();

    JsInvokeResult invoke(String op, String params, JsCallback callback);

    /**
     * 清除操作
     */
    void release();

    @Deprecated
    interface IApiMethod extends IApiTag {
        String methodName();

        String invoke(String params, JsCallback callback, Context context);


    }
}
