/*
 * Wraps one static field found by reflection, so callers can read, write and type it without
 * handling reflection exceptions on each call. A failed read returns null and a failed write has
 * no effect.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Generic class for reading + writing static fields in a class using reflection. This may throw
 * {@link NoSuchFieldException} at construction so you can easily check if fields exist.
 *
 * @param <T> The type of the field. To access a {@link String} field set this type to
 *            &lt;{@link String}&gt;
 */
public class StaticFieldAccessor<T> {
    public final Field field;

    /**
     * Looks up the field of the same name declared on the given class and makes it accessible.
     *
     * @param clazz the Class object
     * @param field field whose name is looked up on that class
     * @throws NoSuchFieldException field not found
     */
    public StaticFieldAccessor(Class<?> clazz, Field field) throws NoSuchFieldException {
        // Only the name of the passed field is used, and getDeclaredField searches clazz alone,
        // not its superclasses.
        Field f = clazz.getDeclaredField(field.getName());
        this.field = f;
        f.setAccessible(true);
    }

    /**
     * Retrieve the value of this field.
     *
     * @return the value, or null if it cannot be read
     */
    @SuppressWarnings("unchecked")
    public T get() {
        try {
            // With a null receiver an instance field throws here, and that is reported as null,
            // the same as a stored null.
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Set a new value into this field T
     *
     * @param o The value
     */
    public void set(T o) {
        try {
            // Failures such as a wrong value type leave the field unchanged without any signal.
            field.set(null, o);
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * @return The class type for &lt;T&gt; from the current Field object.
     */
    public Class<?> type() {
        return this.field.getType();
    }
}
