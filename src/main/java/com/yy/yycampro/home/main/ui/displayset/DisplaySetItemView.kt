/*
 * Shows one DisplaySetItemData as an icon tile. Its secondary marker appears only while the item's
 * value differs from its default, and its selected state follows the item's selection flow. Both
 * collectors run in the given lifecycle scope, so they stop when that scope ends.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.yy.yycampro.R
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class DisplaySetItemView(
    context: Context,
    val scope: LifecycleCoroutineScope,
    val data: DisplaySetItemData,
) : ConstraintLayout(context, null, 0) {

    private val iconView: AppCompatImageView?
    private val secondaryView: AppCompatImageView?

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_display_set_item, this, true)

        iconView = findViewById(R.id.icon)
        secondaryView = findViewById(R.id.secondary)

        // The icon is read only once, here, so it must be set on the data before this view is
        // created.
        iconView?.setImageResource(data.icon)
        scope.launch {
            data.hasChangedFlow.collect { changed ->
                secondaryView?.visibility = if (changed) View.VISIBLE else View.GONE
            }
        }
        scope.launch {
            data.isSelectedFlow.collect { selected ->
                isSelected = selected
            }
        }
    }
}
