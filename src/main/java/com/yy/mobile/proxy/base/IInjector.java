package com.yy.mobile.proxy.base;

import com.yy.mobile.framework.revenuesdk.hook.HookCrashMethodHelper$hookMethodInstance$2$1;

public interface IInjector {
    /**
     * Single entry point through which an implementation receives the hook object.
     */
    void inject(HookCrashMethodHelper$hookMethodInstance$2$1 hook);
}
