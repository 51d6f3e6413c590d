/*
 * Base of the app's own dialogs (the privacy dialog extends it): a dialog fragment marked as one of
 * the base dialogs.
 */
package com.yy.yycampro.baselib.framework.dialog.dialog

import androidx.fragment.app.DialogFragment

open class CustomDialog : DialogFragment(), IBaseDialog
