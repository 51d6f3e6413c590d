/*
 * The app's plain base dialog fragment: subclasses build their own view and window, and log under
 * TAG, the subclass's simple name.
 */
package com.yy.yycampro.baselib.framework.baseview

import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment() {
    open val TAG: String
        get() = javaClass.simpleName
}
