/*
 * Runnable that performs one of four actions on a material SearchView, chosen by the action code
 * given at construction. Codes 0 and 1 move focus and hide or show the soft keyboard around the
 * view's j field. Code 2 calls m and any other code calls k on the view.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.search.SearchView;

public final class SearchViewAction implements Runnable {
    public final int action;

    public SearchViewAction(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    public final SearchView searchView;

    @Override
    public final void run() {
        int i = action;
        SearchView view = searchView;
        switch (i) {
            case 0: {
                // Focus is cleared from j first and then given to t when t is not null, so focus
                // rests on t rather than j when the keyboard is hidden with the z flag.
                final View searchPrefixView = view.j;
                searchPrefixView.clearFocus();
                View dummyToolbar = view.t;
                if (dummyToolbar != null) {
                    dummyToolbar.requestFocus();
                }
                InsetsUtils.hideKeyboard(searchPrefixView, view.z);
                return;
            }

            case 1: {
                View searchPrefixView = view.j;
                // The focused accessibility event is sent only when requestFocus succeeds.
                if (searchPrefixView.requestFocus()) {
                    searchPrefixView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }

                // With z set and a controller available, the keyboard is shown through the insets
                // controller and the method returns. Otherwise it falls back to
                // InputMethodManager.
                if (view.z) {
                    final WindowInsetsControllerCompat windowInsetsController =
                            ViewCompat.getWindowInsetsController(searchPrefixView);
                    if (windowInsetsController != null) {
                        windowInsetsController.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                InputMethodManager imm = ContextCompat.getSystemService(
                        searchPrefixView.getContext(), InputMethodManager.class);
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                imm.showSoftInput(searchPrefixView, InputMethodManager.SHOW_IMPLICIT);

                return;
            }

            case 2:
                view.m();
                return;

            default:
                view.k();
        }
    }
}
