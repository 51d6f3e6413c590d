/*
 * The "ui" JavaScript module; its calls are served by ui$$Binder, which the module's finder looks
 * up by this name.
 */
package com.yy.yycampro.baselib.framework.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class ui$$Module extends AbsTypeModule {
    @Override
    public String moduleName() {
        return "ui";
    }
}
