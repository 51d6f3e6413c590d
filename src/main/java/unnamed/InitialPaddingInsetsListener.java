/*
 * Insets listener that gives its callback a fresh copy of a fixed starting padding on every
 * dispatch. The callback can change that copy freely, because defaultPadding is never modified
 * here. So repeated inset passes always start from the original four values instead of building on
 * earlier adjustments.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

class InitialPaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final InsetsUtils.InsetsListener callback;
    public final InsetsUtils.InsetsPadding defaultPadding;

    public InitialPaddingInsetsListener(InsetsUtils.InsetsListener callback, InsetsUtils.InsetsPadding defaultPadding) {
        this.callback = callback;
        this.defaultPadding = defaultPadding;
    }

    /**
     * 每次都把初始内边距的副本交给callback处理。
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Copying field by field keeps defaultPadding untouched even if the callback mutates the
        // padding it receives.
        InsetsUtils.InsetsPadding padding = new InsetsUtils.InsetsPadding();
        padding.start = defaultPadding.start;
        padding.top = defaultPadding.top;
        padding.end = defaultPadding.end;
        padding.bottom = defaultPadding.bottom;
        return callback.onApplyInsets(v, insets, padding);
    }
}
