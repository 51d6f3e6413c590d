/*
 * Holds one editable sticker text entry, identified by its text and index, with two observable
 * slots for property updates and a screen position. updateItemChange sorts each incoming property
 * by its type into the plane flow or the text flow, so collectors of either flow see only the
 * latest value of that kind.
 */
package tv.athena.live.beauty.ui.business.effect.data

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.BeautyLog
import unnamed.MultiTextProperty

@Keep
data class MultiTextItem(
    var stickerText: String,
    val index: Int,
) {

    private val mPlaneProperty = MutableStateFlow<MultiTextProperty?>(null)
    /**
     * Exposes the same MutableStateFlow instance, so holders of this property can also write to
     * it; it stays null until the first plane update.
     */
    val planeStateFlow = mPlaneProperty

    private val mTextStateFlow = MutableStateFlow<MultiTextProperty?>(null)
    val textStateFlow = mTextStateFlow

    // 坐标X,对应屏幕位置
    var xPercent: Float = 0f

    // 坐标Y,对应屏幕位置
    var yPercent: Float = 0f

    /**
     * Only stickerText and index are compared; items that differ only in flows or position are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiTextItem) return false

        if (stickerText != other.stickerText) return false
        if (index != other.index) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal items share a hash.
     */
    override fun hashCode(): Int {
        var result = stickerText.hashCode()
        result = 31 * result + index.hashCode()
        return result
    }

    override fun toString(): String {
        return "MultiTextItem(stickerText='$stickerText', index=$index, mPlaneProperty=$mPlaneProperty, textStateFlow=$textStateFlow, xPercent=$xPercent, yPercent=$yPercent)"
    }

    fun updateItemChange(comPareProperty: MultiTextProperty) {
        // Any type other than exactly "plane" goes to the text flow.
        if (comPareProperty.type == "plane") {
            BeautyLog.logDebug("StickerEffectRender", "update plane property: $comPareProperty")
            mPlaneProperty.value = comPareProperty
        } else {
            BeautyLog.logDebug("StickerEffectRender", "update text property: $comPareProperty")
            mTextStateFlow.value = comPareProperty
        }
    }

}
