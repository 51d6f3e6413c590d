/*
 * Contract for objects that accept a MethodHook through one inject call.
 */
package com.yy.mobile.proxy.base;

public interface IInjector {
    void inject(MethodHook hook);
}
