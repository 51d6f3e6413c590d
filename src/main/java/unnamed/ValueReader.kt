/*
 * Declares reading of primitives, strings, inline values and composite structures from a source.
 * readValue hands the reader itself to a FeatureHandle strategy, which pulls values through these
 * methods.
 */
package unnamed

interface ValueReader {

    companion object

    fun module(): SerializersModuleHolder

    fun readComposite(descriptor: TypeDescriptor): CompositeReader

    fun readInline(descriptor: TypeDescriptor): ValueReader

    fun readNotNullMark(): Boolean

    fun readIndex(descriptor: TypeDescriptor): Int

    fun readInt(): Int

    fun readByte(): Byte

    fun readChar(): Char

    fun readShort(): Short

    fun readBoolean(): Boolean

    fun readFloat(): Float

    fun readLong(): Long

    fun readDouble(): Double

    fun readString(): String

    fun readValue(strategy: FeatureHandle): Any? {
        return strategy.read(this)
    }
}
