/*
 * One click listener class serves several login screen controls, with kind choosing the action.
 * Kind 0 closes the activity, 1 toggles password visibility, 2 clears the password field, and any
 * other value submits the login.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.login.databinding.ActivityYyLoginBinding;
import com.yy.yycampro.login.main.YYLoginActivity;

import tv.athena.klog.api.KLog;

public final class LoginClickListener implements View.OnClickListener {
	public final int kind;
	public final YYLoginActivity activity;

	public LoginClickListener(YYLoginActivity yYLoginActivity, int i) {
		this.kind = i;
		this.activity = yYLoginActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			case 0:
				KLog.i("YYLoginActivity", "backButton onClick");
				this.activity.finish();
				break;
			case 1:
				LoginState2 state2CompositeKey = this.activity.formState;
				// Installs a copy of the current form state with passwordVisible inverted.
				this.activity.setFormState(LoginState2.copy(state2CompositeKey,null,null,!state2CompositeKey.passwordVisible,false,11));
				break;
			case 2:
				ActivityYyLoginBinding activityYyLoginBinding3 = this.activity.binding;
				// With no binding set, the click does nothing.
				if (activityYyLoginBinding3 != null) {
					activityYyLoginBinding3.passwordInput.setText("");
				}
				break;
			default:
				this.activity.submitLogin();
				break;
		}
	}
}
