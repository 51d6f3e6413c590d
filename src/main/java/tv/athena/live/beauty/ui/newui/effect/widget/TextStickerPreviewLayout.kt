/*
 * A FrameLayout that exposes its textView and imageView children. Each is found by id on first
 * access and cached, so read them only after the children are inflated; a child replaced later is
 * not picked up. toString tags log output with TAG and the hash code.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import tv.athena.live.beauty.R
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview.StrokeStickerTextView

public class TextStickerPreviewLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val textViewLazy: Lazy<StrokeStickerTextView> = lazy {
        findViewById(R.id.textView)
    }
    public val textView: StrokeStickerTextView by textViewLazy




    private val imageViewLazy: Lazy<ImageView> = lazy {
        findViewById(R.id.imageView)
    }
    public val imageView: ImageView by imageViewLazy

    internal companion object {
        const val TAG = "TextStickerPreviewLayout"
    }

    override fun toString(): String {
        return "$TAG@${hashCode()}"
    }
}
