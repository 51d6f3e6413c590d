/*
 * Text-change callback for the login form that copies edited text into the activity's form state,
 * with one handler per field chosen by type.
 */
package unnamed;

import android.text.Editable;

import com.yy.yycampro.login.main.YYLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class LoginTextChangeHandler implements Function1 {
    public LoginTextChangeHandler(YYLoginActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object editable) {
        // Type 0 trims the text and passes it as the account to copy; every other type passes the
        // raw, untrimmed text as the password, so surrounding spaces are kept there. Either edit
        // clears submitting.
        switch (type) {
            case 0:
                activity.setFormState(activity.getFormState().copy(StringsKt.trim(String.valueOf((Editable) editable)).toString(), activity.getFormState().getPassword(), activity.getFormState().getPasswordVisible(), false));
                return Unit.INSTANCE;
            default:
                activity.setFormState(activity.getFormState().copy(activity.getFormState().getAccount(), String.valueOf((Editable) editable), activity.getFormState().getPasswordVisible(), false));
                return Unit.INSTANCE;
        }
    }
    public final int type;
    public final YYLoginActivity activity;
}
