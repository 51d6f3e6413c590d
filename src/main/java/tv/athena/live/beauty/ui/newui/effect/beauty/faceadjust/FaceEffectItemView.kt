/*
 * Drives one face-adjust item made of an icon container, an icon and a name label, resolving each
 * child by id through a lazily filled cache. Selection toggles the container background and, when
 * a BeautyResourceAdapter is given, the label color. Icons load through an optional IImageLoadProvider.
 * The title mode switches the label between a fixed 58 dp ellipsized width and wrap-content.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.bean.ShapeTitleShowMode

import unnamed.DialogUtils
import unnamed.BeautyResourceAdapter

class FaceEffectItemView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    /**
     * Maps each view id to its found child; only successful lookups are stored.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * A missing id makes the lambda return null from the whole function before getOrPut stores
     * anything, so a later call retries the lookup instead of caching a miss.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }

    /**
     * A null wz leaves the label color unchanged, and only the container background changes.
     */
    fun updateSelectedState(wz: BeautyResourceAdapter?, isSelected: Boolean) {
        if (isSelected) {
            (getCachedView(R.id.sdl_icon_container) as FrameLayout).setBackgroundResource(R.drawable.beauty_face_adjust_bg)
            wz?.let { (getCachedView(R.id.sdl_tv_name) as TextView).setTextColor(it.selectedTextColor()) }
        } else {
            (getCachedView(R.id.sdl_icon_container) as FrameLayout).background = null
            wz?.let { (getCachedView(R.id.sdl_tv_name) as TextView).setTextColor(it.normalTextColor()) }
        }
    }

    /**
     * Nothing is loaded when iconProvider is null; url is passed on as given, null included.
     */
    fun loadIcon(iconProvider: IImageLoadProvider?, url: String?) {
        iconProvider?.load(url, getCachedView(R.id.sdl_iv_icon) as ImageView)
    }

    fun loadIconWithPlaceholder(iconProvider: IImageLoadProvider?, url: String?, placeholder: Drawable?) {
        iconProvider?.load(url, getCachedView(R.id.sdl_iv_icon) as ImageView, placeholder)
    }

    var name: String
        get() {
            return (getCachedView(R.id.sdl_tv_name) as TextView).text.toString()
        }
        set(value) {
            (getCachedView(R.id.sdl_tv_name) as TextView).text = value
        }

    fun setIconRes(res: Int) {
        (getCachedView(R.id.sdl_iv_icon) as ImageView).setImageResource(res)
    }

    fun setIconRotation(rotation: Float) {
        (getCachedView(R.id.sdl_iv_icon) as ImageView).rotation = rotation
    }

    fun setNameVisible(visibility: Int) {
        (getCachedView(R.id.sdl_tv_name) as TextView).visibility = visibility
    }

    fun setShapeTitleShowMode(shapeTitleShowMode: ShapeTitleShowMode?) {
        // Any other mode, including null, only resets the label to wrap-content width; ellipsize
        // and maxLines keep whatever values they had before.
        if (shapeTitleShowMode != null && shapeTitleShowMode is ShapeTitleShowMode.Ellipsize) {
            (getCachedView(R.id.sdl_tv_name) as TextView).ellipsize = shapeTitleShowMode.ellipsize
            (getCachedView(R.id.sdl_tv_name) as TextView).maxLines = shapeTitleShowMode.maxLines
            (getCachedView(R.id.sdl_tv_name) as TextView).updateLayoutParams {
                width = DialogUtils.dpIntToPx(58)
            }
        } else {
            (getCachedView(R.id.sdl_tv_name) as TextView).updateLayoutParams {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }
}
