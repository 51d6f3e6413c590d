/*
 * Click listener of the text-edit fragment's colour buttons: it selects the colour at position and
 * enables the confirm text.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.yy.yycampro.home.databinding.ResourceFragmentTextEditBinding;
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment;

public final class TextEditClickListener implements View.OnClickListener {
    public final TextEditFragment fragment;
    public final int position;
    public final AppCompatButton button;

    public TextEditClickListener(TextEditFragment textEditFragment, int i, AppCompatButton appCompatButton) {
        this.fragment = textEditFragment;
        this.position = i;
        this.button = appCompatButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextEditFragment fragment = this.fragment;
        // Records the chosen index first, then redraws the selection. Every colour button is
        // cleared and only the clicked one is selected again, so exactly one button ends up
        // selected even if it was already selected.
        fragment.selectColor(this.position);
        for (AppCompatButton button : fragment.getColorButtons()) {
            button.setSelected(false);
        }
        this.button.setSelected(true);
        // The subtitle is the confirm action, which starts disabled and dimmed.
        ResourceFragmentTextEditBinding binding = fragment.getBinding();
        if (binding != null) {
            binding.subtitleText.setEnabled(true);
            binding.subtitleText.setAlpha(1.0F);
        }
    }
}
