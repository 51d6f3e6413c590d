/*
 * A dialog fragment for the RTMP guide: it inflates its binding, fills the action text with a
 * fixed link and wires its clicks. The description opens a one-button dialog, and confirming
 * opens that link in a browser. Tapping the link copies it. The title and subtitle both hand over to
 * onConfirm.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.databinding.FragmentRtmpObsGuideBinding
import com.yy.yycampro.home.R

class RtmpObsGuideFragment : TaggedDialogFragment() {
    var binding: FragmentRtmpObsGuideBinding? = null
    /** Told when the user goes on from the guide to check the stream. */
    var onConfirm: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        // attachToParent is false because the dialog framework adds the returned root view itself.
        binding = FragmentRtmpObsGuideBinding.inflate(inflater, container, false)
        binding?.actionText?.apply {
            text = "https://video.example/obs-download"
        }
        return binding?.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not retained; later binding?. calls then do
        // nothing.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupWindow(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.descriptionText?.setOnClickListener {
            parentFragmentManager.showOneButtonDialog(
                "",
                requireContext().getString(R.string.go_to_obs_download_page),
                null
            ) {
                val utx = Uri.parse("https://video.example/obs-download")
                // No browser installed is not an error here; the dialog just closes.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, utx)) }
            }
        }

        binding?.actionText?.setOnClickListener {
            // If the fragment is detached, context is null and nothing is copied.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("obs", binding?.actionText?.text))
        }

        binding?.titleText?.setOnClickListener {
            onConfirm?.invoke()
        }

        binding?.subtitleText?.setOnClickListener {
            onConfirm?.invoke()
        }


    }


    companion object

}
