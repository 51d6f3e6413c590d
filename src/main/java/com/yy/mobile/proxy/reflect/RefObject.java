/*
 * Wraps a field of any type that is found by name on the target class and made accessible. get
 * prints any failure and returns null, while set reports success as a boolean. The cast to T is
 * unchecked, so a wrong T shows up only where the caller uses the value.
 */
package com.yy.mobile.proxy.reflect;

import java.lang.reflect.Field;

public class RefObject<T> {

    public final Field field;

    public RefObject(Class<?> clz, Field f) throws NoSuchFieldException {
        field = clz.getDeclaredField(f.getName()); // getDeclaredField能获取private
        field.setAccessible(true);
    }

    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean set(Object receiver, T value) {
        try {
            field.set(receiver, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
