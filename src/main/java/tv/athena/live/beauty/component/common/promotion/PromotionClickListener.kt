/*
 * Click handling of the promotion dialog: index 0 is the promotion image (use the promoted effect
 * and close), index 1 the close button.
 */
package tv.athena.live.beauty.component.common.promotion

import android.view.View

internal class PromotionClickListener(
    private val fragment: PromotionDialogFragment,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.onPromotionClick()
            else -> fragment.dismissAllowingStateLoss()
        }
    }
}
