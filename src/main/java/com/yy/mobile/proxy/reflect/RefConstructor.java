/*
 * Binds a declared constructor of the target class, chosen by the mirror field's annotation.
 * MethodParams gives the parameter classes, MethodReflectParams gives class names resolved one by
 * one, and no annotation means the no-argument constructor. The constructor is made accessible,
 * and both newInstance methods return null instead of throwing.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class RefConstructor<T> {
    public final Constructor constructor;

    public T newInstance() {
        try {
            // A null argument array counts as no arguments, so this succeeds only for a
            // zero-parameter constructor.
            return (T) this.constructor.newInstance(null);
        } catch (Exception e) {
            return null;
        }
    }

    public T newInstance(Object... params) {
        try {
            Object obj = this.constructor.newInstance(params);
            return (T) obj;
        } catch (Exception e) {
            return null;
        }
    }

    public RefConstructor(Class<?> clz, Field f) throws NoSuchMethodException {
        if (f.isAnnotationPresent(MethodParams.class)) {
            MethodParams mtdParamsAnno = f.getAnnotation(MethodParams.class);
            this.constructor = clz.getDeclaredConstructor(mtdParamsAnno.value());
        } else if (f.isAnnotationPresent(MethodReflectParams.class)) {
            MethodReflectParams mtdParamsAnno = f.getAnnotation(MethodReflectParams.class);
            Class[] paramTypes = new Class[mtdParamsAnno.value().length];

            for (int i = 0; i < mtdParamsAnno.value().length; ++i) {
                try {
                    // Tries resolveClass first, then Class.forName. A name that fails both leaves
                    // a null slot, which makes the getDeclaredConstructor lookup below fail.
                    Class o = RefStaticMethod.resolveClass(mtdParamsAnno.value()[i]);
                    if (o == null) {
                        o = Class.forName(mtdParamsAnno.value()[i]);
                    }

                    paramTypes[i] = o;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.constructor = clz.getDeclaredConstructor(paramTypes);
        } else {
            this.constructor = clz.getDeclaredConstructor(new Class[0]);
        }

        if (this.constructor != null && !this.constructor.isAccessible()) {
            this.constructor.setAccessible(true);
        }
    }
}
