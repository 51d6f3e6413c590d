/*
 * Shows a dialog with a download address and three actions: close, copy the address to the
 * clipboard, and confirm. The binding lives from onCreateView to onDestroyView, so the click
 * handlers reach it through safe calls. Confirm calls the host-set callback and then dismisses.
 * onStart makes the window full width.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.yy.yycampro.baselib.framework.baseview.BaseDialogFragment
import com.yy.yycampro.baselib.utils.ext.setupDialogWindow
import com.yy.yycampro.home.databinding.FragmentRtmpObsGuideBinding

class RtmpObsGuideFragment : BaseDialogFragment() {

    private var binding: FragmentRtmpObsGuideBinding? = null
    /**
     * A plain property, so it is null after the fragment is recreated unless the host sets it
     * again.
     */
    var callback: ObsGuideCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRtmpObsGuideBinding.inflate(inflater, container, false)
        binding?.tvDownloadUrl?.text = "https://v.example/obs-download"
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        setupDialogWindow {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.ivClose?.setOnClickListener {
            dismiss()
        }
        binding?.tvCopy?.setOnClickListener {
            // If the context or service is missing, the safe cast skips the copy silently; the
            // text shown in tvDownloadUrl is what gets copied.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("obs", binding?.tvDownloadUrl?.text))
        }
        binding?.tvConfirm?.setOnClickListener {
            // With no callback set, confirm only dismisses.
            callback?.onConfirm()
            dismiss()
        }
    }

    companion object
}
