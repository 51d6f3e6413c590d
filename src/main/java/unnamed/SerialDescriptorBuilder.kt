/*
 * Fills a class serial descriptor for a sealed-class serializer in one of two modes chosen by
 * kind. Mode 0 describes the outer object as a string type element plus a value element. That
 * value element is built by a second instance of this class, which adds one element per entry of
 * serializer.e, using each entry's descriptor.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class SerialDescriptorBuilder(
    private val serializer: SealedClassSerializer<*>,
    private val kind: Int,
) : (ClassSerialDescriptorBuilder) -> Unit {
    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        // 0: 密封类的外层描述；其他: 各子类元素的描述
        when (kind) {
            0 -> {
                // The type element is added first, so it takes index 0 and value takes index 1.
                builder.element("type", String.serializer().descriptor)
                // The nested descriptor is contextual and is named after the base class's simple
                // name, for example Sealed<Shape> for a base class Shape.
                val elementDescriptor = buildSerialDescriptor(
                    "kotlinx.serialization.Sealed<${serializer.baseClass.simpleName}>",
                    SerialKind.CONTEXTUAL,
                    builder = SerialDescriptorBuilder(serializer, 1),
                )

                builder.element("value", elementDescriptor)
                builder.annotations = serializer.b
            }
            else -> {
                // Any kind other than 0 lands here; elements are added in the iteration order of
                // serializer.e.
                for ((key, value) in serializer.e) {
                    builder.element(key, value.descriptor)
                }
            }
        }
    }
}
