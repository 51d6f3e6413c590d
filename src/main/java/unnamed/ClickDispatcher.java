/*
 * Click listener for an emoji effect dialog fragment, with an action code fixed at construction
 * that picks the effect: 0 hides (GONE) a RelativeLayout found by resource id in the fragment's
 * view cache, and any other code dismisses the dialog. The clicked view itself is never used.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    public final EmojiEffectViewPageDialogFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ((RelativeLayout) this.owner.findViewCached(2131362378)).setVisibility(8);
                break;
            }
            default: {
                this.owner.dismiss();
            }
        }
    }

    public ClickDispatcher(EmojiEffectViewPageDialogFragment emojiEffectViewPageDialogFragment, int n) {
        this.action = n;
        this.owner = emojiEffectViewPageDialogFragment;
    }
}
