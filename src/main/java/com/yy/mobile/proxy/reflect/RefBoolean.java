/*
 * Wraps a boolean field that is found by name on the target class and made accessible. get returns
 * false, and set does nothing, when the reflective call throws, for example on a receiver of the
 * wrong type.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

public class RefBoolean {
    public final Field field;

    public RefBoolean(Class<?> clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName());
        field.setAccessible(true);
    }

    public boolean get(Object receiver) {
        try {
            return field.getBoolean(receiver);
        } catch (Exception e) {
        }
        return false;
    }

    public void set(Object receiver, boolean value) {
        try {
            field.setBoolean(receiver, value);
        } catch (Exception e) {
        }
    }
}
