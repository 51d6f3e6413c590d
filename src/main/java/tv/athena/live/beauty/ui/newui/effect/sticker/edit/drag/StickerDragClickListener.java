/*
 * Routes a tap on a dragged text sticker to the matching edit flow, using the
 * StickerItem.TextSticker stored as the tapped view's tag. type decides how color stickers are
 * handled. With 0, a StickerInputDialogFragment is created and shown directly in the host's child
 * fragment manager. With any other value, the host's showColorEditDialog coroutine runs. Common
 * text stickers go to the host's showEditDialog coroutine in both modes. Views whose tag is null
 * or not a TextSticker are ignored.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment;

import unnamed.FragmentScopeHelper;
import unnamed.StickerItem;

public final class StickerDragClickListener implements View.OnClickListener {
    /**
     * 0 selects the direct-dialog path for color stickers; every other value selects the coroutine
     * path. For example, type 1 with a ColorTextSticker tag runs
     * StickerDragFakerFragment$showColorEditDialog$1.
     */
    public final int type;
    public final StickerDragFakerFragment host;

    public StickerDragClickListener(StickerDragFakerFragment stickerDragFakerFragment, int i) {
        this.type = i;
        this.host = stickerDragFakerFragment;
    }

    @Override
    public final void onClick(View it) {
        int i = this.type;
        if (i == 0) {
            Object tag = it.getTag();
            StickerItem.TextSticker textSticker = null;
            if (tag instanceof StickerItem.TextSticker) {
                textSticker = (StickerItem.TextSticker) tag;
            }
            if (textSticker != null) {
                if (textSticker instanceof StickerItem.TextSticker.CommonTextSticker) {
                    // Runs once the host fragment is resumed, so a tap during a pause is handled
                    // only after it returns.
                    FragmentScopeHelper.getLifecycleScope(this.host).launchWhenResumed(new StickerDragFakerFragment$showEditDialog$1(this.host, (StickerItem.TextSticker.CommonTextSticker) textSticker, null));
                } else if (textSticker instanceof StickerItem.TextSticker.ColorTextSticker) {
                    FragmentManager fragmentManager = this.host.getChildFragmentManager();
                    Objects.requireNonNull(fragmentManager, "host.childFragmentManager");
                    StickerInputDialogFragment dialog = new StickerInputDialogFragment(this.host.stickerComponent);
                    // DialogFragment.show only commits a fragment transaction, which runs later.
                    // The sticker and edit type assigned on the next two lines are therefore in
                    // place before the dialog's lifecycle starts.
                    dialog.show(fragmentManager, "StickerInputDialogFragment");
                    dialog.colorTextSticker = (StickerItem.TextSticker.ColorTextSticker) textSticker;
                    dialog.stickerType = StickerInputDialogFragment.StickerType.ColorTextStickerEdit;
                }
            }
        } else {
            Object tag = it.getTag();
            StickerItem.TextSticker textSticker = null;
            if (tag instanceof StickerItem.TextSticker) {
                textSticker = (StickerItem.TextSticker) tag;
            }
            if (textSticker != null) {
                if (textSticker instanceof StickerItem.TextSticker.CommonTextSticker) {
                    FragmentScopeHelper.getLifecycleScope(this.host).launchWhenResumed(new StickerDragFakerFragment$showEditDialog$1(this.host, (StickerItem.TextSticker.CommonTextSticker) textSticker, null));
                } else if (textSticker instanceof StickerItem.TextSticker.ColorTextSticker) {
                    // Unlike type 0, the color sticker here is handed to a coroutine on the host's
                    // scope, which waits for the resumed state.
                    FragmentScopeHelper.getLifecycleScope(this.host).launchWhenResumed(new StickerDragFakerFragment$showColorEditDialog$1(this.host, (StickerItem.TextSticker.ColorTextSticker) textSticker, null));
                }
            }
        }
    }
}
