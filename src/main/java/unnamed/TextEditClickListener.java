/*
 * One click listener class serves six effect-list adapters and a text-edit fragment, choosing its
 * behavior from the kind set at construction. Kinds 0 to 5 forward the stored item and position to
 * the matching adapter's item-click callback. Any other kind runs the colour-selection path, and
 * the fragment constructor always sets kind 6 to reach it. target and item are untyped, so the
 * casts in onClick rely on kind and constructor arguments agreeing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.yycampro.home.databinding.ResourceFragmentTextEditBinding;
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment;

import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectAdapter;
import tv.athena.live.beauty.ui.newui.effect.beauty.styleup.StyleUpEffectAdapter;
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListAdapter;
import tv.athena.live.beauty.ui.newui.effect.sticker.list.StickerEffectListAdapter;

public final class TextEditClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object item;

    /**
     * Fixes kind at 6 so that onClick takes the default branch with this fragment and button.
     */
    public TextEditClickListener(TextEditFragment textEditFragment, int i, AppCompatButton appCompatButton) {
        this.kind = 6;
        this.target = textEditFragment;
        this.position = i;
        this.item = appCompatButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((EmojiEffectListAdapter) this.target).getMItemClick().invoke((EffectItem) this.item, this.position);
                return;
            case 1:
                ((FilterEffectAdapter) this.target).getMItemClick().invoke((EffectItem) this.item, this.position);
                return;
            case 2:
                ((GestureEffectListAdapter) this.target).getItemClickListener().invoke((EffectItem) this.item, this.position);
                return;
            case 3:
                ((MattingEffectListAdapter) this.target).getOnItemClick().invoke((EffectDownloadState) this.item, this.position);
                return;
            case 4:
                ((StickerEffectListAdapter) this.target).getMItemClick().invoke((EffectItem) this.item, this.position);
                return;
            case 5:
                ((StyleUpEffectAdapter) this.target).getMItemClick().invoke((EffectItem) this.item, this.position);
                return;
            default: {
                TextEditFragment fragment = (TextEditFragment) this.target;
                View clickedButton = (AppCompatButton) this.item;
                // Records the chosen index first, then redraws the selection. Every colour button
                // is cleared and only the clicked one is selected again, so exactly one button
                // ends up selected even if it was already selected.
                fragment.selectColor(this.position);
                for (AppCompatButton button : fragment.getColorButtons()) {
                    button.setSelected(false);
                }
                clickedButton.setSelected(true);
                ResourceFragmentTextEditBinding binding = fragment.getBinding();
                // The subtitle is the confirm action, which starts disabled and dimmed; binding is
                // read and null-checked separately for each step, so a null binding silently
                // skips both.
                if (binding != null) {
                    binding.subtitleText.setEnabled(true);
                }
                ResourceFragmentTextEditBinding binding1 = fragment.getBinding();
                if (binding1 != null) {
                    binding1.subtitleText.setAlpha(1.0F);
                }
                return;
            }
        }
    }

    /**
     * i2 becomes kind and must be 0 to 5, matching the adapter type. Any other value sends the
     * click to the fragment branch, where the casts throw ClassCastException.
     */
    public TextEditClickListener(RecyclerView.Adapter adapter, Object obj, int i, int i2) {
        this.kind = i2;
        this.target = adapter;
        this.item = obj;
        this.position = i;
    }
}
