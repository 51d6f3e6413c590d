/*
 * A dialog fragment for the RTMP guide: it inflates its binding and fills the action text with a
 * fixed link. The description opens a confirm dialog, and confirming opens that link. The title and
 * subtitle both run onConfirm (the caller's next step once OBS is set up) and close the guide;
 * onConfirm is set by the caller, so until then those clicks only close it.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.databinding.FragmentRtmpObsGuideBinding
import com.yy.yycampro.home.R

class RtmpObsGuideFragment : BaseDialogFragment2() {
    var binding: FragmentRtmpObsGuideBinding? = null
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.descriptionText?.setOnClickListener {
            DialogHelper.showOneButtonDialog(
                childFragmentManager,
                "",
                requireContext().getString(R.string.go_to_obs_download_page),
                confirmRunnable = {
                    val utx = Uri.parse("https://video.example/obs-download")
                    // A device with no browser leaves the dialog closed and nothing opened.
                    runCatching { startActivity(Intent(Intent.ACTION_VIEW, utx)) }
                }
            )
        }

        binding?.titleText?.setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }

        binding?.subtitleText?.setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }


    }


    companion object

}
