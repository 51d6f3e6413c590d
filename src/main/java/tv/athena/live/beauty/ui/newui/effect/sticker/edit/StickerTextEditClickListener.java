/*
 * A tap on a preview text sticker launches StickerInputDialogFragment$showEditText$4 on the
 * fragment's lifecycle scope. The coroutine receives the PreviewTextSticker, the captured text and
 * the preview layout.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit;

import android.view.View;

import tv.athena.live.beauty.ui.newui.effect.widget.TextStickerPreviewLayout;

import unnamed.FragmentScopeHelper;
import unnamed.PreviewTextSticker;

public final class StickerTextEditClickListener implements View.OnClickListener {
    public final PreviewTextSticker sticker;
    /**
     * Captured when the listener is created and passed unchanged to the coroutine on every tap.
     */
    public final String text;
    public final View view;
    public final StickerInputDialogFragment fragment;

    public StickerTextEditClickListener(StickerInputDialogFragment stickerInputDialogFragment, PreviewTextSticker previewTextSticker, View view, String str) {
        this.fragment = stickerInputDialogFragment;
        this.sticker = previewTextSticker;
        this.view = view;
        this.text = str;
    }

    @Override
    public final void onClick(View it) {
        PreviewTextSticker previewSticker = this.sticker;
        // The stored view must be a TextStickerPreviewLayout; any other view type makes this cast
        // throw on click.
        TextStickerPreviewLayout container = (TextStickerPreviewLayout) this.view;
        StickerInputDialogFragment stickerInputDialogFragment = this.fragment;
        // launchWhenResumed defers the edit until the fragment is resumed.
        FragmentScopeHelper.getLifecycleScope(stickerInputDialogFragment).launchWhenResumed(new StickerInputDialogFragment$showEditText$4(stickerInputDialogFragment, previewSticker, this.text, container, null));
    }
}
