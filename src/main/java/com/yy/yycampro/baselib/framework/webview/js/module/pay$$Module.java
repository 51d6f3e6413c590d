/*
 * The "pay" JavaScript module; its calls are served by pay$$Binder, which the module's finder looks
 * up by this name.
 */
package com.yy.yycampro.baselib.framework.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class pay$$Module extends AbsTypeModule {
    @Override
    public String moduleName() {
        return "pay";
    }
}
