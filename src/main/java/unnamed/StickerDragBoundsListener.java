/*
 * On every global layout, recomputes the margins of the sticker drag area from the sizes of the
 * surrounding views and writes them into the drag layout's disable fields.
 */
package unnamed;

import android.view.ViewTreeObserver;

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment;
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragLayout;

/**
 * 根据周围控件的尺寸设置贴纸拖动区域的边界限制
 */
public final class StickerDragBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final boolean horizontal;
    public final StickerDragFakerFragment dragController;

    public StickerDragBoundsListener(StickerDragFakerFragment dragController, boolean horizontal) {
        this.horizontal = horizontal;
        this.dragController = dragController;
    }

    @Override
    public final void onGlobalLayout() {
        boolean indent = horizontal;
        StickerDragFakerFragment controller = dragController;
        // The left margin uses the deleteIcon width only when horizontal is false, and the top
        // margin uses the deleteLayout height only when it is true; a missing view counts as 0.
        // For example, horizontal with deleteLayout 120 high, deleteText 80 wide and tipView 40
        // high gives 0, 120, 80, 40.
        int left = !indent && controller.deleteIcon != null ? controller.deleteIcon.getWidth() : 0;
        int top = indent && controller.deleteLayout != null ? controller.deleteLayout.getHeight() : 0;
        int right = controller.deleteText != null ? controller.deleteText.getWidth() : 0;
        int bottom = controller.tipView != null ? controller.tipView.getHeight() : 0;
        StickerDragLayout dragLayout = controller.dragLayout;
        // Without a drag layout the computed values are discarded until the next layout pass.
        if (dragLayout != null) {
            dragLayout.disableLeft = left;
            dragLayout.disableTop = top;
            dragLayout.disableRight = right;
            dragLayout.disableBottom = bottom;
        }
    }
}
