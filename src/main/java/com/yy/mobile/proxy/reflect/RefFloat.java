/*
 * Wraps a float field that is found by name on the target class and made accessible. get returns
 * 0, and set does nothing, when the reflective call throws, such as on a receiver of the wrong
 * type.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

public class RefFloat {

    public final Field field;

    public RefFloat(Class clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName());
        field.setAccessible(true);
    }

    public float get(Object receiver) {
        try {
            return field.getFloat(receiver);
        } catch (Exception e) {
            return 0;
        }
    }

    public void set(Object receiver, float value) {
        try {
            field.setFloat(receiver, value);
        } catch (Exception e) {
        }
    }
}
