/*
 * A window insets listener that reads the bottom system window inset, discards it, and then throws
 * a NullPointerException without returning any insets.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

class WindowInsetsListener
implements OnApplyWindowInsetsListener {

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        insets.getSystemWindowInsetBottom();
        throw null;
    }
}
