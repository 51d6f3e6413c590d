/*
 * Slider listener for TextEditFragment that records a new text size on the fragment and applies it
 * to the preview views in the fragment's binding.
 */
package unnamed;

import com.google.android.material.slider.Slider;
import com.yy.yycampro.home.databinding.ResourceFragmentTextEditBinding;
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment;

import tv.athena.klog.api.KLog;

public final class TextSizeSliderListener implements Slider.OnChangeListener
{
    public final TextEditFragment fragment;

    public TextSizeSliderListener(TextEditFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float f, boolean fromUser)
    {
        TextEditFragment fragment = this.fragment;
        // The size is stored and logged before any binding check, so it is kept even when the
        // views are gone.
        fragment.setTextSize(f);
        KLog.i(TextEditFragment.TAG, "currentTextSize = " + f);
        ResourceFragmentTextEditBinding binding = fragment.getBinding();
        // The binding is re-read and null-checked before each view update, and each update is
        // skipped on its own when it is null.
        if (binding != null)
        {
            binding.shadowTextView.setTextSize(f);
        }

        ResourceFragmentTextEditBinding binding2 = fragment.getBinding();
        if (binding2 != null)
        {
            binding2.subtitleText.setEnabled(true);
        }

        ResourceFragmentTextEditBinding binding3 = fragment.getBinding();
        if (binding3 != null)
        {
            // Alpha 1.0 makes subtitleText fully opaque alongside enabling it.
            binding3.subtitleText.setAlpha(1.0f);
        }
    }
}
