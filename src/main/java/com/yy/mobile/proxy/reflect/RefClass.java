/*
 * Fills the static fields of a mirror class with reflection helpers bound to a real target class.
 * The static block registers each helper type's public (Class, Field) constructor. load then
 * builds one helper for each static mirror field whose declared type is registered.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import unnamed.StaticFieldAccessor;

public final class RefClass {
    /**
     * Keyed by exact class, so a field typed as a subclass of a helper finds no constructor and is
     * skipped.
     */
    public static final HashMap constructors = new HashMap();

    public RefClass() {
    }

    /**
     * Any failure, including a class that cannot be found, returns null and leaves every mirror
     * field unset.
     */
    public static Class<?> load(Class<?> clz, String clazz) {
        Class cls = null;

        try {
            cls = Class.forName(clazz);
            return load(clz, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns cls even when some fields fail to bind. A helper constructor that throws, for
     * example because the target lacks that member, leaves that mirror field null.
     */
    public static Class<?> load(Class<?> clz, Class<?> cls) {
        Field[] fields = clz.getDeclaredFields();

        for (Field contract : fields) {
            try {
                if (!Modifier.isStatic(contract.getModifiers())) {
                    continue;
                }
                Constructor constructor = (Constructor) constructors.get(contract.getType());
                if (null == constructor) {
                    continue;
                }
                // Receiver is null because the field is static. Mirror fields declared after TYPE
                // with no initializer keep this value, because class initialization does not reset
                // them.
                contract.set(null, constructor.newInstance(new Object[]{cls, contract}));
            } catch (Exception e) {
            }
        }

        return cls;
    }

    static {
        // If one getConstructor call throws, the remaining registrations are skipped, and load
        // then ignores those helper types.
        try {
            constructors.put(RefObject.class, RefObject.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefMethod.class, RefMethod.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefInt.class, RefInt.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefLong.class, RefLong.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefFloat.class, RefFloat.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefDouble.class, RefDouble.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefBoolean.class, RefBoolean.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(StaticFieldAccessor.class, StaticFieldAccessor.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefStaticInt.class, RefStaticInt.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefStaticMethod.class, RefStaticMethod.class.getConstructor(new Class[]{Class.class, Field.class}));
            constructors.put(RefConstructor.class, RefConstructor.class.getConstructor(new Class[]{Class.class, Field.class}));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
