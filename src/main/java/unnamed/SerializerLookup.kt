/*
 * Finds a KSerializer for a class by reflection, trying strategies in a fixed order and returning
 * the first hit. It tries plain enums, the Companion's serializer method, a Kotlin object's
 * serializer method, a companion marked NamedCompanion, then a nested $serializer class. If all of
 * these fail, classes marked @Polymorphic or @Serializable(with = ClassSerializerFallback::class)
 * get a ClassSerializerFallback, and anything else gets null.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.NamedCompanion
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumSerializer

object SerializerLookup {

    fun lookupSerializer(
        kClass: KClass<*>,
        vararg typeArgsSerializers: KSerializer<*>
    ): KSerializer<*>? {
        val currentClass = kClass.java

        // Only enums with neither annotation get the generic EnumSerializer; annotated enums fall
        // through to the later strategies.
        if (currentClass.isEnum && currentClass.getAnnotation(Serializable::class.java) == null && currentClass.getAnnotation(
                Polymorphic::class.java
            ) == null
        )
            return EnumSerializer(currentClass.canonicalName, currentClass.enumConstants as Array<Enum<*>>)

        run {
            val typeArgs = typeArgsSerializers.copyOf()
            // Any exception, including a missing Companion field, becomes null and lets the next
            // block run.
            val instance = runCatching {
                val field = currentClass.getDeclaredField("Companion")
                field.isAccessible = true
                return@runCatching field.get(null)
            }.getOrNull()
            // return it exits lookupSerializer itself, not just run, because run and let are
            // inline.
            instance?.let { findCompanionSerializer(it, *typeArgs.copyOf()) }?.let { return it }
        }

        // For kotlinObject (objects doesn't have 'Companion', therefore a special logic)
        run {
            // The != false check also skips classes whose canonicalName is null, such as anonymous
            // or local classes.
            if (currentClass.canonicalName?.startsWith("java.") != false) return@run
            if (currentClass.canonicalName?.startsWith("kotlin.") != false) return@run
            // Exactly one static INSTANCE field of the class's own type must exist; none or
            // several leave this block.
            val instanceField = currentClass.declaredFields.filter {
                it.name == "INSTANCE" && it.type == currentClass && Modifier.isStatic(
                    it.modifiers
                )
            }.singleOrNull() ?: return@run
            val instance = instanceField.get(null)
            val serializer = currentClass.methods.filter {
                it.name == "serializer" && it.parameterTypes.isEmpty() && it.returnType == KSerializer::class.java
            }.singleOrNull() ?: return@run
            (serializer.invoke(instance) as? KSerializer<*>)?.let { return it }
        }

        run {
            val typeArgs = typeArgsSerializers.copyOf()
            val instance = currentClass.declaredClasses.find {
                it.getAnnotation(NamedCompanion::class.java) != null
            }?.let {
                runCatching {
                    val field = currentClass.getDeclaredField(it.simpleName)
                    field.isAccessible = true
                    return@runCatching field.get(null)
                }.getOrNull()
            }
            instance?.let { findCompanionSerializer(it, *typeArgs.copyOf()) }?.let { return it }
        }

        run {
            fun tryGetGeneratedSerializer(clazz: Class<*>): KSerializer<*>? {
                // Only a nested class named exactly $serializer counts; a missing INSTANCE field
                // yields null.
                return try {
                    clazz.declaredClasses
                        .singleOrNull { it.simpleName == "\$serializer" }
                        ?.getField("INSTANCE")?.get(null) as? KSerializer<*>
                } catch (e: NoSuchFieldException) {
                    null
                }
            }

            tryGetGeneratedSerializer(currentClass)?.let { return it }
        }

        // None of above options have succeeded and currentClass
        // is marked with @Polymorphic or with @Serializable(with=ClassSerializerFallback::class)
        // then it must be polymorphic
        run {
            val serializable = currentClass.getAnnotation(Serializable::class.java)
            if (currentClass.getAnnotation(Polymorphic::class.java) != null
                || (serializable != null && serializable.with == ClassSerializerFallback::class)
            ) {
                return ClassSerializerFallback(currentClass.kotlin)
            }
        }
        return null
    }

    fun findCompanionSerializer(
        companion: Any,
        vararg typeArgsSerializers: KSerializer<*>
    ): KSerializer<*>? {
        val klass = companion::class.java
        return try {
            // The parameter count matches the type-argument serializers, so a class with two type
            // parameters needs serializer(KSerializer, KSerializer), and a non-generic class looks
            // up serializer() with no arguments.
            klass.getDeclaredMethod("serializer", *Array(typeArgsSerializers.size) { KSerializer::class.java })
                .invoke(companion, *typeArgsSerializers) as? KSerializer<*>
        } catch (e: NoSuchMethodException) {
            // Returning null lets lookupSerializer go on to its next strategy.
            null // No such method in companion
        } catch (e: InvocationTargetException) {
            val targetException = e.cause
            if (targetException != null) {
                // The serializer method's own exception is rewrapped, keeping its message or else
                // the wrapper's.
                throw InvocationTargetException(targetException, targetException.message ?: e.message)
            } else {
                throw e
            }
        }
    }
}
