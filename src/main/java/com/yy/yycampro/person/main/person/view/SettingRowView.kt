/*
 * Settings row that inflates its own layout into itself, then looks up the title text and red-dot
 * marker once in init; titles are set through the main scope and the dot is toggled directly.
 */
package com.yy.yycampro.person.main.person.view

import com.yy.yycampro.person.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import kotlinx.coroutines.launch
import unnamed.CoroutineScopes

internal class SettingRowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val redDotView: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_setting_row, this, true)
        titleView = findViewById(R.id.tv_setting_title)
        redDotView = findViewById(R.id.view_red_dot)
    }

    /**
     * Launched on the main scope, so callers on any thread may set the title; both overloads go
     * the same way.
     */
    fun setTitle(text: CharSequence) {
        CoroutineScopes.mainScope.launch {
            titleView.text = text
        }
    }

    fun setTitle(@StringRes resId: Int) {
        CoroutineScopes.mainScope.launch {
            titleView.setText(resId)
        }
    }

    /**
     * Unlike setTitle, this touches the view directly, so it has to run on the main thread; GONE
     * also removes the dot's space from the row.
     */
    fun setRedDotShow(isShow: Boolean) {
        redDotView.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
