/*
 * Abstract InvocationHandler that also accepts MethodHooks through IInjector; inject and invoke
 * are final, so subclasses cannot override either.
 */
package com.yy.mobile.proxy.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class ClassInvocationStub implements InvocationHandler, IInjector {

    @Override
    public final void inject(MethodHook hook) {
        throw null;
    }

    public final Object invoke(Object paramObject, Method paramMethod, Object[] param) {
        paramMethod.getName();
        throw null;
    }
}
