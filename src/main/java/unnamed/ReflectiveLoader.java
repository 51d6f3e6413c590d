/*
 * Binds reflection wrapper objects to a target class. A static table maps each wrapper type to its
 * (Class, Field) constructor. load scans a mapping class's static fields and, for each field whose
 * declared type is in the table, stores a new wrapper built from the target class and that field.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public final class ReflectiveLoader {
   /**
    * Keyed by exact wrapper class and filled once during class initialization. Lookups use the
    * field's declared type, so a subclass or interface type finds no entry.
    */
   public static final HashMap<Class<?>, Constructor<?>> CONSTRUCTORS = new HashMap<>();

   static {
      // Every wrapper must expose a public (Class, Field) constructor. If one lookup fails, the
      // rest of the block is skipped, and only entries registered before the failure stay in the
      // map.
      try {
         Class[] parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefObject.class, RefObject.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefMethod.class, RefMethod.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefInt.class, RefInt.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefLong.class, RefLong.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefFloat.class, RefFloat.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefDouble.class, RefDouble.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefBoolean.class, RefBoolean.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefStaticObject.class, RefStaticObject.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefStaticInt.class, RefStaticInt.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefStaticMethod.class, RefStaticMethod.class.getConstructor(parameterTypes));
         parameterTypes = new Class[]{Class.class, Field.class};
         CONSTRUCTORS.put(RefConstructor.class, RefConstructor.class.getConstructor(parameterTypes));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Fills every static field of the mapping class whose type is a known wrapper with an instance bound to the target class
   public static Class<?> load(Class<?> mappingClass, Class<?> targetClass) {
      Field[] fields = mappingClass.getDeclaredFields();
      int count = fields.length;

      for (int i = 0; i < count; i++) {
         try {
            // Instance fields are skipped because the value is set with a null receiver.
            if (Modifier.isStatic(fields[i].getModifiers())) {
               Constructor<?> constructor = (Constructor<?>) CONSTRUCTORS.get(fields[i].getType());
               if (constructor != null) {
                  // Each field gets its own wrapper, built from the target class and the field
                  // itself. A failure is swallowed per field, so the remaining fields are still
                  // processed.
                  fields[i].set(null, constructor.newInstance(targetClass, fields[i]));
               }
            }
         } catch (Exception e) {
         }
      }

      return targetClass;
   }

   /**
    * Resolves the target by name. An unknown class or any other exception returns null, and no
    * field is touched.
    */
   public static Class<?> load(Class<?> mappingClass, String className) {
      try {
         return load(mappingClass, Class.forName(className));
      } catch (Exception e) {
         return null;
      }
   }
}
