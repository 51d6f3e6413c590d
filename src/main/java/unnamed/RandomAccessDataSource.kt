/*
 * Serves positioned reads, the size and closing from one RandomAccessFile. Every method is
 * synchronized because seek and read share the file pointer.
 */
package unnamed

import java.io.RandomAccessFile

/**
 * Random data source which reads from a [RandomAccessFile]
 */
class RandomAccessDataSource(private val file: RandomAccessFile): RandomAccessSource() {

    @Synchronized
    override fun computeSize(): Long {
        return file.length()
    }

    @Synchronized
    override fun readAt(offset: Int, length: Int, position: Long, buffer: ByteArray): Int {
        file.seek(position)

        var read = 0
        // The loop repeats because read may return fewer bytes than asked; it returns -1 only when
        // end of file comes before any byte is read, and otherwise a short count.
        while (read < length) {
            val readNow = file.read(buffer, offset + read, length - read)
            if (readNow == -1) {
                if (read == 0) return -1
                break
            }

            read += readNow
        }

        return read
    }

    @Synchronized
    override fun doClose() {
        file.close()
    }

}
