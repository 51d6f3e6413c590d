/*
 * Hashes and digests: the md5 name of a cached file, the SHA-256 of an uploaded stream, the
 * combined hash of a value class; also the duration of a local audio file, which the audio list
 * reads from the file itself.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.io.InputStream
import java.security.MessageDigest

object HashUtils {
    /** One data-class hash step: (partial + hash of value) * factor. */
    @JvmStatic
    fun combine(partial: Int, factor: Int, value: Any?) = (partial + (value?.hashCode() ?: 0)) * factor

    @JvmStatic
    fun hashString(text: String): String = HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /** SHA-256 of everything the stream still holds. */
    @JvmStatic
    fun a(stream: InputStream): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        while (true) {
            val n = stream.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
        return digest.digest()
    }

    /** Duration in ms of the audio file at path; 0 when it can't be read. */
    @JvmStatic
    fun hashLong(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }
}
