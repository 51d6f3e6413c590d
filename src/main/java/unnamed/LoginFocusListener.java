/*
 * On any focus change, reads the current login activity's weak reference from its companion; the
 * view and focus flag are not consulted.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.login.main.LoginActivity;

import java.lang.ref.WeakReference;

/**
 * 焦点变化监听
 */
public final class LoginFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        WeakReference weak = LoginActivity.Companion.getCurrentActivity();
    }
}
