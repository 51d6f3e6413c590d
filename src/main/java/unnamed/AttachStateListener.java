/*
 * Receives a view's attach-to-window and detach-from-window callbacks through
 * View.OnAttachStateChangeListener.
 */
package unnamed;

import android.view.View;

class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View v) {
        throw null;
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        throw null;
    }
}
