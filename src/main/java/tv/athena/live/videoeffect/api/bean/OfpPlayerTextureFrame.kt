/*
 * Carries one frame's texture handoff for the player effect path: the GL texture id, target,
 * format and size on the input side and on the output side, plus an optional SEI payload with its
 * type and a presentation timestamp. equals, hashCode and toString are written by hand because
 * generated data-class members would compare and print the sei array by reference, not by its
 * bytes.
 */
package tv.athena.live.videoeffect.api.bean

import android.opengl.GLES20
import androidx.annotation.Keep

@Keep
data class OfpPlayerTextureFrame(
    var mInputTextureId: Int = -1,
    var mInputTarget: Int = GLES20.GL_TEXTURE_2D,
    var mInputFormat: Int = GLES20.GL_RGBA,
    var mInputWidth: Int = 0,
    var mInputHeight: Int = 0,
    var mOutputTextureId: Int = -1,
    var mOutputTarget: Int = GLES20.GL_TEXTURE_2D,
    var mOutputFormat: Int = GLES20.GL_RGBA,
    var mOutputWidth: Int = 0,
    var mOutputHeight: Int = 0,
    var seiType: Int = -1,
    var sei: ByteArray? = null,
    var mPTS: Long = 0L
) {

    // sei is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OfpPlayerTextureFrame
        if (mInputTextureId != other.mInputTextureId) return false
        if (mInputTarget != other.mInputTarget) return false
        if (mInputFormat != other.mInputFormat) return false
        if (mInputWidth != other.mInputWidth) return false
        if (mInputHeight != other.mInputHeight) return false
        if (mOutputTextureId != other.mOutputTextureId) return false
        if (mOutputTarget != other.mOutputTarget) return false
        if (mOutputFormat != other.mOutputFormat) return false
        if (mOutputWidth != other.mOutputWidth) return false
        if (mOutputHeight != other.mOutputHeight) return false
        if (seiType != other.seiType) return false
        val thisSei = sei
        val otherSei = other.sei
        // Two null payloads count as equal, but null never equals non-null; two distinct arrays
        // both holding [1, 2] are equal.
        if (thisSei != null) {
            if (otherSei == null) return false
            if (!thisSei.contentEquals(otherSei)) return false
        } else if (otherSei != null) {
            return false
        }
        return mPTS == other.mPTS
    }

    /**
     * Uses the same fields as equals and hashes sei by content, so frames that compare equal
     * always get the same hash; a null sei adds 0 at that step.
     */
    override fun hashCode(): Int {
        var result = mInputTextureId
        result = 31 * result + mInputTarget
        result = 31 * result + mInputFormat
        result = 31 * result + mInputWidth
        result = 31 * result + mInputHeight
        result = 31 * result + mOutputTextureId
        result = 31 * result + mOutputTarget
        result = 31 * result + mOutputFormat
        result = 31 * result + mOutputWidth
        result = 31 * result + mOutputHeight
        result = 31 * result + seiType
        result = 31 * result + (sei?.contentHashCode() ?: 0)
        // Long.hashCode folds the high and low 32 bits together, so timestamps beyond the Int
        // range still change the hash.
        result = 31 * result + mPTS.hashCode()
        return result
    }

    /**
     * contentToString prints the bytes, such as [1, 2], and prints null when sei is null.
     */
    override fun toString(): String =
        "OfpPlayerTextureFrame(mInputTextureId=$mInputTextureId, mInputTarget=$mInputTarget, " +
            "mInputFormat=$mInputFormat, mInputWidth=$mInputWidth, mInputHeight=$mInputHeight, " +
            "mOutputTextureId=$mOutputTextureId, mOutputTarget=$mOutputTarget, mOutputFormat=$mOutputFormat, " +
            "mOutputWidth=$mOutputWidth, mOutputHeight=$mOutputHeight, seiType=$seiType, " +
            "sei=${sei.contentToString()}, mPTS=$mPTS)"
}
