/*
 * Shows a single material image full screen and closes on a tap. The Factory stores a remote url
 * and an optional local path in the arguments, and onCreate reads them back as strings. Once the
 * view exists, Glide loads the local file if it is present and non-empty, else the url, into the
 * first image with an ImagePreviewRatioListener attached. The binding is held only between
 * onCreateView and onDestroyView, and every later access goes through safe calls.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogMaterialImagePreviewBinding
import java.io.File
import tv.athena.klog.api.KLog
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.ImagePreviewRatioListener

class MaterialImagePreviewDialog : TaggedDialogFragment() {

    internal var url: String = ""
    private var localPath: String = ""
    internal var binding: DialogMaterialImagePreviewBinding? = null

    override fun getTheme() = R.style.LightDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become empty strings, so a null localPath from the Factory means no
        // local file is tried.
        url = arguments?.getString(KEY_URL).orEmpty()
        localPath = arguments?.getString(KEY_LOCAL_PATH).orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogMaterialImagePreviewBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    override fun onDestroyView() {
        // Cleared before super so the binding does not outlive the view; later safe calls just do
        // nothing.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.initDialogWindow(this, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            insets
        }

        // Tapping the backdrop or the second image closes the dialog.
        binding?.containerLayout?.setOnClickListener { dismiss() }
        binding?.secondImage?.setOnClickListener { dismiss() }
        binding?.let { b ->
            val imageView = b.firstImage
            // Prefer an already downloaded non-empty local file over the remote url
            val localFile = localPath.takeIf { it.isNotEmpty() }?.let { File(it) }
                ?.takeIf { it.exists() && it.length() > 0 }
            KLog.i(TAG, "loadImage: localReady=${localFile != null}, url=$url")
            // If the file is missing or zero bytes, the url string is loaded instead.
            Glide.with(this)
                .load(localFile ?: url)
                .listener(ImagePreviewRatioListener(this))
                .into(imageView)
        }
    }

    object Factory {
        /**
         * Lets Java callers write Factory.newInstance without going through INSTANCE.
         */
        @JvmStatic
        fun newInstance(url: String, localPath: String?): MaterialImagePreviewDialog {
            return MaterialImagePreviewDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_URL, url)
                    putString(KEY_LOCAL_PATH, localPath)
                }
            }
        }
    }

    companion object {

        const val TAG = "MaterialImagePreviewDialog"
        private const val KEY_URL = "key_url"
        private const val KEY_LOCAL_PATH = "key_local_path"
    }
}
