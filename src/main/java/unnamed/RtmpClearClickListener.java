/*
 * Clears one text field of the RTMP settings binding on click: kind 0 empties the name input and
 * any other kind empties the URL input.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.home.databinding.FragmentRtmpSettingBinding;

public final class RtmpClearClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; only 0 is distinguished, so every other value clears the URL field.
     */
    public final int kind;
    public final FragmentRtmpSettingBinding binding;

    public RtmpClearClickListener(FragmentRtmpSettingBinding fragmentRtmpSettingBinding, int i) {
        this.kind = i;
        this.binding = fragmentRtmpSettingBinding;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.binding.nameInput.setText("");
                break;
            default:
                this.binding.urlInput.setText("");
                break;
        }
    }
}
