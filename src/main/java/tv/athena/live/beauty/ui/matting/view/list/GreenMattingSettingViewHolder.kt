/*
 * Carries a list row's view plus the scope, view model and image loader that this package's bind
 * functions and collectors use.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import unnamed.BeautyManager as BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.api.IImageLoadProvider

class GreenMattingSettingViewHolder(
    val mScope: LifecycleCoroutineScope,
    context: BeautyComponentContext?,
    val viewModel: MattingComponentViewModel?,
    val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * This is null when the context or its store is absent, and then icon URL loads are skipped.
     */
    val imageLoader: IImageLoadProvider? = context?.store?.getImageLoadProvider()

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }
}
