/*
 * Wraps a static int field that is found by name on the target class. get and set pass a null
 * receiver, get returns 0 when access fails, and set then does nothing.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

public class RefStaticInt {

    public final Field field;

    public RefStaticInt(Class<?> clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName());
        field.setAccessible(true);
    }

    public int get() {
        try {
            return field.getInt(null);
        } catch (Exception e) {
        }
        return 0;
    }

    public void set(int value) {
        try {
            field.setInt(null, value);
        } catch (Exception e) {
        }
    }
}
