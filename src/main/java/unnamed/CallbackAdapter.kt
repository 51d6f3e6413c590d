/*
 * Adapts two captured-object behaviours to one single-argument function, chosen by kind at
 * construction.
 */
package unnamed

/**
 * Kind 0 clears the test account picker result and dismisses the dialog;
 * any other kind tells whether the given weak reference holds the captured activity.
 */
@Suppress("SpellCheckingInspection")
class CallbackAdapter(private val captured: Any, private val kind: Int) : (Any?) -> Any {
    override operator fun invoke(s: Any?): Any {
        when(kind){
            0 -> {
                val dialog = captured as com.yy.yycampro.login.main.TestAccountPickerDialog
                // Both result keys are sent with null values, so the listener receives the keys
                // without an account or password.
                dialog.parentFragmentManager.setFragmentResult(
                    "yy_login_test_account_picker",
                    androidx.core.os.bundleOf("result_account" to null, "result_password" to null),
                )
                dialog.dismissAllowingStateLoss()
                // This branch ignores the argument and always returns Unit.
                return Unit
            }
            else -> {
                // The argument must be a WeakReference, or the cast throws ClassCastException. A
                // cleared reference yields null and so compares false against the captured
                // activity.
                val context = captured as android.app.Activity
                s as java.lang.ref.WeakReference<*>
                val refActivity = s as java.lang.ref.WeakReference<android.app.Activity>
                return refActivity.get() == context
            }
        }

    }
}
