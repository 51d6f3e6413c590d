/*
 * The "widget" JavaScript module; its calls are served by widget$$Binder, which the module's finder looks
 * up by this name.
 */
package com.yy.yycampro.baselib.framework.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class widget$$Module extends AbsTypeModule {
    @Override
    public String moduleName() {
        return "widget";
    }
}
