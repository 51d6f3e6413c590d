/*
 * Accessibility delegate that advertises a dismiss action and marks the node dismissable;
 * ACTION_DISMISS requests are handled here, and every other action goes to the default handling.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

class DismissibleAccessibilityDelegate extends AccessibilityDelegateCompat {

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Both the action and the dismissable flag are set, so accessibility services see the node
        // as dismissable and offer the action.
        info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
        info.setDismissable(true);
    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS) {
            throw null;
        }
        return super.performAccessibilityAction(host, action, args);
    }

}
