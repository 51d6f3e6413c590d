/*
 * One click listener class serves several login screen controls, with kind choosing the action.
 * Kind 0 closes the activity, 1 toggles password visibility, 2 clears the password field, and any
 * other value submits the login.
 */
package unnamed;

import android.view.View;

import com.yy.yycampro.login.databinding.ActivityYyLoginBinding;
import com.yy.yycampro.login.main.YYLoginActivity;
import com.yy.yycampro.login.main.YYLoginFormState;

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
				YYLoginFormState state2CompositeKey = this.activity.getFormState();
				// Installs a copy of the current form state with passwordVisible inverted.
				this.activity.setFormState(state2CompositeKey.copy(state2CompositeKey.getAccount(), state2CompositeKey.getPassword(), !state2CompositeKey.getPasswordVisible(), state2CompositeKey.getSubmitting()));
				break;
			case 2:
				ActivityYyLoginBinding binding = this.activity.getBinding();
				// With no binding set, the click does nothing.
				if (binding != null) {
					binding.passwordEditText.setText("");
				}
				break;
			default:
				this.activity.submitLogin();
				break;
		}
	}
}
