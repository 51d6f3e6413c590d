/*
 * Reads the timestamps in one ZIP extra field and stores them in three shared Ref holders that the
 * caller reads afterwards. An instance is called once per extra field with its header ID and data
 * size, and it reads from the reader only when the ID is the one its mode handles. It returns Unit
 * to go on, or null after Errors.fail reports a malformed field.
 */
package unnamed

import kotlin.jvm.internal.Ref

/**
 * The mode comes from which public constructor is used, and the two differ only in whether reader
 * or modTime comes first: mode 0 handles the extended timestamp field and mode 1 handles the NTFS
 * field.
 */
class ZipExtraTimestampParser private constructor(
        private val mode: Int,
        private val reader: ByteReader,
        private val modTime: Ref.ObjectRef<Any?>,
        private val accessTime: Ref.ObjectRef<Any?>,
        private val createTime: Ref.ObjectRef<Any?>,
    ) : Function2<Int, Long, Unit?> {

        // Handles the extended timestamp extra field (0x5455).
        constructor(
            reader: ByteReader,
            modTime: Ref.ObjectRef<Any?>,
            accessTime: Ref.ObjectRef<Any?>,
            createTime: Ref.ObjectRef<Any?>,
        ) : this(0, reader, modTime, accessTime, createTime)

        // Handles the NTFS extra attribute with tag 0x0001.
        constructor(
            modTime: Ref.ObjectRef<Any?>,
            reader: ByteReader,
            accessTime: Ref.ObjectRef<Any?>,
            createTime: Ref.ObjectRef<Any?>,
        ) : this(1, reader, modTime, accessTime, createTime)

        override fun invoke(headerId: Int, dataSize: Long): Unit? {
            return when (mode) {
                0 -> parseExtendedTimestampExtra(headerId, dataSize)
                else -> parseNtfsExtra(headerId, dataSize)
            }
        }

        private fun parseExtendedTimestampExtra(headerId: Int, dataSize: Long): Unit? {
            // Fields with other IDs return Unit without reading any bytes, so the caller has to
            // move past their data itself.
            if (headerId != 0x5455) return Unit
            // This extra optionally contains a wider time information that is listed in flags.
            if (dataSize < 1) {
                Errors.fail("bad zip: extended timestamp extra too short")
                return null
            }
            val flags = reader.readByte().toInt()
            // The flags byte counts as 1 byte, and each set bit adds a 4-byte value. For example,
            // flags 0x05 (modified and created) gives 1 + 4 + 4 = 9.
            val expectedSize = 1 +
                (if ((flags and 1) == 1) 4 else 0) +
                (if ((flags and 2) == 2) 4 else 0) +
                (if ((flags and 4) == 4) 4 else 0)
            // The size is checked before any value is read, so a short field never reads past its
            // own data.
            if (dataSize < expectedSize) {
                Errors.fail("bad zip: extended timestamp extra too short")
                return null
            }
            // Each value is a little-endian Int read in the fixed order modified, accessed,
            // created, and a holder whose bit is clear keeps its earlier value.
            if ((flags and 1) == 1) modTime.element = reader.readIntLe()
            if ((flags and 2) == 2) accessTime.element = reader.readIntLe()
            if ((flags and 4) == 4) createTime.element = reader.readIntLe()
            return Unit
        }

        private fun parseNtfsExtra(headerId: Int, dataSize: Long): Unit? {
            if (headerId != 0x0001) return Unit
            // A value already in modTime counts as an earlier 0x0001 tag, so a second one is
            // rejected.
            if (modTime.element != null) {
                Errors.fail("bad zip: NTFS extra attribute tag 0x0001 repeated")
                return null
            }
            // The tag must hold exactly three 8-byte little-endian longs, stored in the order
            // modified, accessed, created.
            if (dataSize != 24L) {
                Errors.fail("bad zip: NTFS extra attribute tag 0x0001 size != 24")
                return null
            }
            modTime.element = reader.readLongLe()
            accessTime.element = reader.readLongLe()
            createTime.element = reader.readLongLe()
            return Unit
        }
    }
