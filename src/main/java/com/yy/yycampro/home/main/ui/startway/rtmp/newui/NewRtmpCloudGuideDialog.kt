/*
 * Shows the cloud guide layout through view binding as a dialog that cannot be cancelled and that
 * dims the window behind it. The binding exists only between onCreateView and onDestroyView. Taps
 * on the guide image close it and run the guide controller once.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import unnamed.ActionClickListener2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.yy.yycampro.home.databinding.DialogNewRtmpCloudGuideBinding
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.LambdaDispatcher

class NewRtmpCloudGuideDialog : TaggedDialogFragment() {

    class GuideDialogHolder

    /**
     * Null outside the view's lifetime, so later access uses safe calls.
     */
    private var binding: DialogNewRtmpCloudGuideBinding? = null
    /** Told when the guide image is tapped, after the dialog is dismissed. */
    var guideController: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogNewRtmpCloudGuideBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.applyDialogLayout(this, LambdaDispatcher(23))
        // Added in onStart because the dialog window exists by then.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press cannot dismiss the dialog, so the guide image listener is the interactive
        // path.
        setCancelable(false)

        binding?.guideImageView?.setOnClickListener(ActionClickListener2(this, 28))
    }
}
