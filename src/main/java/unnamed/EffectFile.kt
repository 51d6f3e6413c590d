/*
 * Describes an effect file whose identity comes from its path.
 */
package unnamed

import java.math.BigInteger
import java.security.MessageDigest

open class EffectFile(
    val filePath: String,
    val index: Int,
    var displayName: String,
) {
    /**
     * effectId is the MD5 of the path's UTF-8 bytes as lowercase hex. If hashing throws, it falls
     * back to the raw path, and an empty path gives the literal "null".
     */
    val effectId: String = when {
        filePath.isNotEmpty() -> try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(filePath.toByteArray())
            var effectId = BigInteger(1, messageDigest.digest()).toString(16)
            // BigInteger drops leading zeros. A digest beginning with byte 0x00 prints as 30 hex
            // digits, so two "0"s are prepended to reach the fixed 32.
            while (effectId.length < 32) {
                effectId = "0$effectId"
            }
            effectId
        } catch (e: Exception) {
            filePath
        }
        else -> "null"
    }

    fun toShortString(): String = "EffectFile($effectId)"

    /** One-line summary for logs. */
    fun describe(): String = "EffectFile(path=$filePath, index=$index, name=$displayName)"

    override fun equals(other: Any?): Boolean {
        // Equality compares only effectId, so files with the same path are equal whatever their
        // index or displayName. Any two files with empty paths are also equal, since both ids are
        // "null".
        if (effectId == (other as? EffectFile)?.effectId) {
            return true
        }
        return this === other
    }

    override fun hashCode(): Int = effectId.hashCode()

    override fun toString(): String =
        "EffectFile(filePath=$filePath, displayName=$displayName, effectId=$effectId)"
}
