/*
 * Holds one AbsTypeModule instance per constant; each is created once, when the enum class is
 * initialized, and read through the public module field, which is not final.
 */
package com.yy.yycampro.baselib.framework.webview.js.module;

import com.yy.mobile.js.module.AbsTypeModule;

public enum Gen$$ModuleHouse {

    WIDGET(new widget$$Module()),
    RPC(new rpc$$Module()),
    UI(new ui$$Module()),
    DATA(new data$$Module()),
    LOCK(new lock$$Module()),
    PAY(new pay$$Module()),
    DEVICE(new device$$Module());

    public AbsTypeModule module;

    private Gen$$ModuleHouse (AbsTypeModule module) {
        this.module = module;
    }
}
