/*
 * Models the records read from an Hprof heap dump as a sealed hierarchy. The top level holds
 * strings, class loads, arrays and the end marker. Heap dump records split into roots and heap
 * objects, and primitive arrays are grouped by element type. Because the classes are sealed, a
 * when over a record can be exhaustive, so any new subclass must be handled wherever such a when
 * exists.
 */
package unnamed

import shark.GcRoot as HeapRoot
import shark.PrimitiveType
import shark.ValueHolder as HeapValueHolder

/**
 * A record in an Hprof file.
 */
sealed class HprofRecord {
  /**
   * Maps an id to its text, which other records refer to by id, as in classNameStringId and
   * nameStringId.
   */
  class StringRecord(val id: Long, val string: String) : HprofRecord()

  class LoadClassRecord(
    val serialNumber: Int,
    stackTraceSerialNumber: Int,
    val classObjectId: Long,
    val classNameStringId: Long
  ) : HprofRecord()

  /**
   * A single shared instance marks the end of the record stream, so it can be matched by identity.
   */
  object EndRecord: HprofRecord()

  class ArrayRecord(val elementIds: LongArray, val size: Int, val serialNumber: Int) :
      HprofRecord()

  /**
   * Holds no data and stands for any top-level record without a dedicated class.
   */
  class UnknownRecord : HprofRecord()

  sealed class HeapDumpRecord : HprofRecord() {
    /**
     * Holds no data and stands for any heap dump sub-record without a dedicated class.
     */
    class UnknownHeapRecord : HeapDumpRecord()
    class RootRecord(val root: HeapRoot) : HeapDumpRecord()
    sealed class HeapObjectRecord : HeapDumpRecord() {

      class ObjectRecord(
        val objectId: Long,
        val classId: Long
      ) : HeapObjectRecord()

      class ClassDumpRecord(
        classId: Long,
        stackTraceSerialNumber: Int,
        superclassId: Long,
        classLoaderId: Long,
        signersId: Long,
        protectionDomainId: Long,
        instanceSize: Int,
        val staticFields: ArrayList<StaticFieldRecord>,
        val fields: ArrayList<FieldRecord>
      ) : HeapObjectRecord() {
        /**
         * Stores the static value inline. Its type is a raw Int tag, whereas PrimitiveFieldRecord
         * uses PrimitiveType.
         */
        data class StaticFieldRecord(
          val nameStringId: Long,
          val type: Int,
          val value: HeapValueHolder
        )

        /**
         * Declares an instance field by name id and type tag only, without a value.
         */
        data class FieldRecord(
          val nameStringId: Long,
          val type: Int
        )
      }

      class InstanceDumpRecord(
        val objectId: Long,
        val classObjectId: Long,
        val dataSize: Int
      ) : HeapObjectRecord()

      /**
       * Keeps field values as undecoded bytes, to be read later by field type.
       */
      class InstanceFieldValuesRecord(
        stackTraceSerialNumber: Int,
        val fieldValues: ByteArray,
        objectId: Long,
        classObjectId: Long
      ) : HeapObjectRecord()

      class ObjectArrayElementsRecord(
        arrayId: Long,
        stackTraceSerialNumber: Int,
        arrayClassId: Long,
        val elementIds: LongArray
      ) : HeapObjectRecord()

      class ObjectArrayDumpRecord(
        val arrayId: Long,
        val arrayClassId: Long,
        val length: Int
      ) : HeapObjectRecord()

      /**
       * Sealed so that each element type carries its own typed values array instead of a boxed
       * one.
       */
      sealed class PrimitiveArrayDumpRecord : HeapObjectRecord() {

        class BooleanArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: BooleanArray
        ) : PrimitiveArrayDumpRecord()

        class CharArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: CharArray
        ) : PrimitiveArrayDumpRecord()

        class FloatArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: FloatArray
        ) : PrimitiveArrayDumpRecord()

        class DoubleArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: DoubleArray
        ) : PrimitiveArrayDumpRecord()

        /**
         * Unlike its siblings, it keeps arrayId and an explicit length as properties next to the
         * values.
         */
        class ByteArrayDumpRecord(
          val arrayId: Long,
          val values: ByteArray, val length: Int
        ) : PrimitiveArrayDumpRecord()

        class ShortArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: ShortArray
        ) : PrimitiveArrayDumpRecord()

        class IntArrayDumpRecord(
          arrayId: Long,
          size: Int,
          val values: IntArray
        ) : PrimitiveArrayDumpRecord()

        class LongArrayDumpRecord(
          val values: LongArray,
          size: Int,
          arrayId: Long
        ) : PrimitiveArrayDumpRecord()
      }

      /**
       * Refers to a field by index within an object, with its type as a PrimitiveType rather than
       * a raw tag.
       */
      class PrimitiveFieldRecord(
        val fieldIndex: Int,
        val objectId: Long,
        val type: PrimitiveType
      ) : HeapObjectRecord()
    }
  }
}
