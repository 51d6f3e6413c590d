/*
 * Handles the confirm click of an amount dialog. The text is parsed with parseBoundedInt, and a
 * positive result goes to the callback with the request code, after which the keyboard is hidden.
 * A result of zero or less is only logged. The dialog is dismissed on every path, including when
 * the EditText is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class InputDialogClickListener implements View.OnClickListener {
  public final AmountCallback callback;
  public final Activity activity;
  public final PayDialog dialog;
  public final EditText amountInput;
  public final int requestCode;

  public InputDialogClickListener(
      AmountCallback callback, EditText editText, Activity activity, int requestCode, PayDialog dialog) {
    this.callback = callback;
    this.amountInput = editText;
    this.activity = activity;
    this.requestCode = requestCode;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    // The activity serves both as the context for parsing and as the source of the input method
    // service.
    Context context = this.activity;
    EditText editText = this.amountInput;
    if (null != editText) {
      int parseBoundedInt = NumberInputValidatorKt.parseBoundedInt(context, editText.getText().toString());
      // Results of 0 or less are rejected, so the callback only ever receives positive amounts.
      if (parseBoundedInt > 0) {
        this.callback.onAmountEntered(parseBoundedInt, this.requestCode);
        ((InputMethodManager) context.getSystemService("input_method"))
            .hideSoftInputFromWindow(editText.getWindowToken(), 0);
      } else {
        Logger4.error("InputDialogManager", "btnOk amount <= 0");
      }
    }
    // Runs on every path, so a rejected amount also closes the dialog rather than letting the user
    // retry.
    this.dialog.dismiss();
  }
}
