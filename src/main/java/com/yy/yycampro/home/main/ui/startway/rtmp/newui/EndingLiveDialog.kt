/*
 * Shows dialog_ending_live as a dialog that back press and outside touches cannot dismiss. It
 * holds the ending_image view from onViewCreated until onDestroyView, where its animation state is
 * reset before the reference is dropped.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.R
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.ViewUtils

class EndingLiveDialog : TaggedDialogFragment() {

    class EndingLiveDialogHolder

    override fun getTAG(): String = "EndingLiveDialog"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_ending_live, container, false)

    override fun onStart() {
        super.onStart()
        FragmentUtils.applyDialogStyle(this, null)
        // Together with setCancelable(false) below, the dialog can only be closed from code.
        dialog?.setCanceledOnTouchOutside(false)
    }

    private var endingView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCancelable(false)
        endingView = view.findViewById(R.id.ending_image)
        endingView?.let { ViewUtils.clearHighlight(it) }
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView(), while the view still exists.
        ViewUtils.resetAnimationState(endingView)
        endingView = null
        super.onDestroyView()
    }
}
