/*
 * Finds a static method of clz whose name matches the Ref field f, even a private one, and calls
 * it with no receiver. The overload is picked by MethodParams, then by MethodReflectParams, then
 * by name alone. call swallows every failure and returns null, while callWithException rethrows
 * the method's own exception.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static method of the mirrored class with the Ref field's name, the static form of RefMethod.
 */
public class RefStaticMethod<T> {
    public final Method method;

    public RefStaticMethod(Class<?> clz, Field f) throws NoSuchMethodException {
        Method found = null;
        if (f.isAnnotationPresent(MethodParams.class)) {
            found = clz.getDeclaredMethod(f.getName(), f.getAnnotation(MethodParams.class).value());
        } else if (f.isAnnotationPresent(MethodReflectParams.class)) {
            String[] names = f.getAnnotation(MethodReflectParams.class).value();
            Class<?>[] types = new Class<?>[names.length];
            for (int i = 0; i < names.length; i++) {
                // Primitive names come first because Class.forName can't load them: "int" gives
                // int.class, while "java.lang.String" gives null here and then loads through
                // forName. A name that loads neither way is printed and its slot stays null.
                types[i] = resolveClass(names[i]);
                if (types[i] == null) {
                    try {
                        types[i] = Class.forName(names[i]);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            found = clz.getDeclaredMethod(f.getName(), types);
        } else {
            // Without annotations, this takes the first declared method with that name;
            // getDeclaredMethods has no set order, so an overloaded name may match any overload.
            for (Method md : clz.getDeclaredMethods()) {
                if (md.getName().equals(f.getName())) {
                    found = md;
                    break;
                }
            }
        }
        // Only the name-only path can reach here with nothing found; the annotated paths throw
        // from getDeclaredMethod themselves.
        if (found == null) {
            throw new NoSuchMethodException(f.getName());
        }
        found.setAccessible(true);
        this.method = found;
    }

    /**
     * The class of a primitive type name ("int", "boolean", ...), which Class.forName can't load;
     * null for any other name.
     */
    public static Class<?> resolveClass(String name) {
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "boolean": return boolean.class;
            case "byte": return byte.class;
            case "short": return short.class;
            case "char": return char.class;
            case "float": return float.class;
            case "double": return double.class;
            case "void": return void.class;
            default: return null;
        }
    }

    public T call(Object... params) {
        try {
            // The receiver is null because the method is static. A null return also comes from a
            // void or null-returning method, so it does not prove failure.
            return (T) method.invoke(null, params);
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

    public T callWithException(Object... params) throws Throwable {
        try {
            return (T) method.invoke(null, params);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers catch the method's own exception; access
            // and argument errors propagate unchanged.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
