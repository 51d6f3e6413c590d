/*
 * Binds a declared method of the target class to the mirror field with the same name, and invokes
 * it reflectively. The constructor picks the method from the field's annotation: MethodParams
 * gives parameter classes, MethodReflectParams gives class names, and no annotation takes the
 * first declared method whose name matches. call prints any failure and returns null, while
 * callWithException rethrows the target method's own exception.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefMethod<T> {

    public final Method method;

    public RefMethod(Class<?> clz, Field f) throws NoSuchMethodException {
        Method found = null;
        if (f.isAnnotationPresent(MethodParams.class)) {
            MethodParams paramsTypes = f.getAnnotation(MethodParams.class);
            Class[] paramsTypes1 = paramsTypes.value();

            Class<?> selfClass = this.getClass();
            for (int index = 0; index < paramsTypes1.length; ++index) {
                // mirror classes from this loader are replaced by the real type they hold in TYPE
                if (paramsTypes1[index].getClassLoader() == selfClass.getClassLoader()) {
                    Class cls = paramsTypes1[index];
                    try {
                        Class<?> reloaded = Class.forName(cls.getName());
                        // Swaps the mirror class for the value of its static TYPE. For example, an
                        // IMidiManager.class entry becomes the class loaded from
                        // "android.media.midi.IMidiManager". If TYPE is absent or cannot be read,
                        // construction fails with a RuntimeException.
                        paramsTypes1[index] = (Class<?>) reloaded.getField("TYPE").get(null);
                    } catch (Throwable th) {
                        throw new RuntimeException(th);
                    }
                }
            }
            // getDeclaredMethod sees only methods declared on clz itself, not inherited ones. A
            // mismatch throws NoSuchMethodException, and RefClass.load catches it, leaving the
            // mirror field null.
            found = clz.getDeclaredMethod(f.getName(), paramsTypes1);
            found.setAccessible(true);

        } else {
            if (f.isAnnotationPresent(MethodReflectParams.class)) {
                MethodReflectParams mreflectParams = f.getAnnotation(MethodReflectParams.class);
                Class[] paramTypes = new Class[mreflectParams.value().length];
                for (int i = 0; i < paramTypes.length; i++) {
                    // An unresolvable name is only printed here. Its null slot then makes the
                    // getDeclaredMethod lookup below fail.
                    Class aclas = RefStaticMethod.resolveClass(mreflectParams.value()[i]);
                    if (aclas == null)
                    try {
                        aclas = Class.forName(mreflectParams.value()[i]);
                    } catch (ClassNotFoundException cnfe) {
                        cnfe.printStackTrace();
                    }
                    paramTypes[i] = aclas;
                }
                found = clz.getDeclaredMethod(f.getName(), paramTypes);
                found.setAccessible(true);
            } else {
            // Overloads are not told apart: the first name match in getDeclaredMethods order wins,
            // and that order is unspecified.
            Method[] mdlist =  clz.getDeclaredMethods();
            int size = mdlist.length;
            for (int index = 0; index < size; index++){
                    Method md = mdlist[index];
                    if (md.getName().equals(f.getName())){
                    found = md;
                    found.setAccessible(true);
                        break;
                    }
                }
            }
        }
        // Still null only when no declared method has the field's name, because the annotated
        // branches already throw on a failed lookup.
        if (found == null) {
            throw new NoSuchMethodException(f.getName());
        }
        this.method = found;
    }

    /**
     * Pass null as thiz for a static method. Every failure, including an exception from the
     * target, is printed and yields null, so a null result alone cannot tell failure from a
     * genuine null.
     */
    public T call(Object thiz, Object... args) {
        try {
            Object obj = this.method.invoke(thiz, args);
            return (T) obj;
        } catch (InvocationTargetException e) {
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unwraps InvocationTargetException so callers see the target's own throwable; access and
     * argument errors propagate unchanged.
     */
    public T callWithException(Object thiz, Object... args) throws Throwable {
        try {
            Object obj = this.method.invoke(thiz, args);
            return (T) obj;
        } catch (InvocationTargetException e) {
            if (e.getCause() != null) {
                throw e.getCause();
            } else {
                throw e;
            }
        }
    }

    public Class<?>[] paramList() {
        return this.method.getParameterTypes();
    }
}
