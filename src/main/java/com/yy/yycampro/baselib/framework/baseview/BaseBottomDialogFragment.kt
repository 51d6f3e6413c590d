/*
 * Bottom sheet dialog fragment holding a view binding: subclasses inflate the binding, which lives
 * from onCreateView to onDestroyView. A full-height sheet opens expanded over the whole screen.
 */
package com.yy.yycampro.baselib.framework.baseview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * onCreateView calls the subclass's inflateBinding, stores the result in binding and returns its
 * root; binding is null before that and again after onDestroyView, so callers outside that span
 * must allow for null. In onStart, after super has shown the dialog, a sheet whose isFullHeight
 * keeps its default true skips the collapsed state, is set expanded and has its window match the
 * parent both ways; returning false leaves the library's default sheet.
 */
abstract class BaseBottomDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {

    var binding: VB? = null
        private set

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    open fun isFullHeight(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateBinding(inflater, container).also { binding = it }.root

    override fun onStart() {
        super.onStart()
        if (isFullHeight()) {
            (dialog as? BottomSheetDialog)?.behavior?.apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
