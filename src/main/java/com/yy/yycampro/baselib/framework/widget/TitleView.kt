/*
 * Builds a title bar by inflating the view-binding layout into this RelativeLayout, then exposes
 * setters that route click handlers, enabled state, icons, texts and visibility to the bound child
 * views. Left and right sides are set up the same way: a clickable container, an icon and a text.
 * Icons are loaded through Glide, either from a drawable resource id or from a string model. Every
 * setter only changes the bound views, so calls can come in any order after construction.
 */
package com.yy.yycampro.baselib.framework.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.yy.yycampro.baselib.databinding.ViewTitleBinding

/**
 * @Description: 定制的 view。
 */
class TitleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = DEFAULT_STYLE
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The binding is attached to this view (attachToParent true), so it exists as soon as the
     * constructor finishes and every setter can use it.
     */
    private val binding: ViewTitleBinding =
            ViewTitleBinding.inflate(LayoutInflater.from(context), this, true)

    companion object {
        const val DEFAULT_STYLE = 0
    }

    fun setLeftClick(onClick: () -> Unit) {
        // The listener goes on the container, not the icon or the text, so the whole left area
        // takes the tap; calling again replaces the earlier handler.
        binding.leftContainer.setOnClickListener {
            onClick.invoke()
        }
    }

    fun setLeftEnable(enable: Boolean) {
        // A disabled container stops delivering clicks to the handler set by setLeftClick.
        binding.leftContainer.isEnabled = enable
    }

    fun setLeftIcon(@DrawableRes res: Int) {
        val icon = binding.leftIcon
        // Builds a Glide request typed as Drawable and bound to the icon, then loads the resource
        // id into it.
        Glide.with(icon).`as`(Drawable::class.java).load(res).into(icon)
    }

    fun setLeftIcon(res: String) {
        Glide.with(binding.leftIcon).load(res).into(binding.leftIcon)
    }

    fun setLeftIconVisibility(isVisible: Boolean) {
        if (isVisible) {
            // GONE, not INVISIBLE, so a hidden icon also gives up its layout space.
            binding.leftIcon.visibility = VISIBLE
        } else {
            binding.leftIcon.visibility = GONE
        }
    }

    fun setLeftText(text: String) {
        // The left text is written to the titleText view.
        binding.titleText.text = text
    }

    fun setLeftTextVisibility(isVisible: Boolean) {
        if (isVisible) {
            binding.titleText.visibility = VISIBLE
        } else {
            binding.titleText.visibility = GONE
        }
    }

    fun setRightClick(onClick: () -> Unit) {
        binding.rightContainer.setOnClickListener {
            onClick.invoke()
        }
    }

    fun setRightEnable(enable: Boolean) {
        binding.rightContainer.isEnabled = enable
    }

    /**
     * Loads the right icon the same way as the left resource-id overload.
     */
    fun setRightIcon(@DrawableRes res: Int) {
        val icon = binding.rightIcon
        Glide.with(icon).`as`(Drawable::class.java).load(res).into(icon)
    }

    fun setRightIcon(res: String) {
        Glide.with(binding.rightIcon).load(res).into(binding.rightIcon)
    }

    fun setRightIconVisibility(isVisible: Boolean) {
        if (isVisible) {
            binding.rightIcon.visibility = VISIBLE
        } else {
            binding.rightIcon.visibility = GONE
        }
    }

    fun setRightText(text: String) {
        // The right text is written to the subtitleText view.
        binding.subtitleText.text = text
    }

    fun setRightTextVisibility(isVisible: Boolean) {
        if (isVisible) {
            binding.subtitleText.visibility = VISIBLE
        } else {
            binding.subtitleText.visibility = GONE
        }
    }

    fun setTitleText(text: String) {
        // The title text is written to the actionText view.
        binding.actionText.text = text
    }
}
