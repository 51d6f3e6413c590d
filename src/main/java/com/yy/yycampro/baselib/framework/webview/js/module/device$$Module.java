/*
 * The "device" JavaScript module; its calls are served by device$$Binder, which the module's finder looks
 * up by this name.
 */
package com.yy.yycampro.baselib.framework.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public class device$$Module extends AbsTypeModule {
    @Override
    public String moduleName() {
        return "device";
    }
}
