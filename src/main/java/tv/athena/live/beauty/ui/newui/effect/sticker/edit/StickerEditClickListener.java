/*
 * Opens the text editor for an existing common text sticker when its preview is tapped. It does
 * this by launching StickerInputDialogFragment$showEditText$5 with the sticker and its preview
 * layout on the fragment's lifecycle scope.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit;

import android.view.View;

import tv.athena.live.beauty.ui.newui.effect.widget.TextStickerPreviewLayout;

import unnamed.FragmentScopeHelper;
import unnamed.StickerItem;

public final class StickerEditClickListener implements View.OnClickListener {
    public final StickerItem.TextSticker.CommonTextSticker textSticker;
    public final View view;
    public final StickerInputDialogFragment fragment;

    public StickerEditClickListener(StickerInputDialogFragment stickerInputDialogFragment, StickerItem.TextSticker.CommonTextSticker commonTextSticker, View view) {
        this.fragment = stickerInputDialogFragment;
        this.textSticker = commonTextSticker;
        this.view = view;
    }

    @Override
    public final void onClick(View it) {
        StickerItem.TextSticker.CommonTextSticker sticker = this.textSticker;
        // The stored view must be a TextStickerPreviewLayout; any other view type makes this cast
        // throw on click.
        TextStickerPreviewLayout container = (TextStickerPreviewLayout) this.view;
        StickerInputDialogFragment stickerInputDialogFragment = this.fragment;
        // launchWhenResumed holds the work until the fragment is resumed, so a tap during a pause
        // is acted on only after the fragment returns.
        FragmentScopeHelper.getLifecycleScope(stickerInputDialogFragment).launchWhenResumed(new StickerInputDialogFragment$showEditText$5(stickerInputDialogFragment, sticker, container, null));
    }
}
