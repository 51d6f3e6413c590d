/*
 * A dialog fragment for the RTMP guide: it inflates its binding, fills the action text with a
 * fixed link and wires clicks to viewModel. The description opens a confirm dialog, and confirming
 * starts an activity for that link. The title and subtitle both send CheckSteamStateEvent.
 * viewModel is never set here and every use is a safe call, so clicks and collected events are
 * dropped until a caller assigns it.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.databinding.FragmentRtmpObsGuideBinding
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.home.R

class RtmpObsGuideFragment : BaseDialogFragment2() {
    var binding: FragmentRtmpObsGuideBinding? = null
    var viewModel: RtmpViewModel? = null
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
        FragmentUtils.collectEvents(this) {
            viewModel?.onEvent(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.descriptionText?.setOnClickListener {
            BaseActivity.showCommonQuickDialog(
                BaseActivity.CommonDialogParams(
                    mode = BaseActivity.CommonDialogMode.COMMON_OK_DIALOG,
                    message = requireContext().getString(R.string.go_to_obs_download_page),
                    enterListener = object : ICommonDialogEnterListener {
                        override fun onConfirm(dialog: CommonQuickDialog): Boolean {
                            val utx = Uri.parse("https://video.example/obs-download")
                            UXUtil.tryStartActivity(requireContext(), utx)
                            return true
                        }
                    }
                )
            )
        }

        binding?.titleText?.setOnClickListener {
            viewModel?.onRtmpEvent(CheckSteamStateEvent)
            onConfirm?.invoke()
        }

        binding?.subtitleText?.setOnClickListener {
            viewModel?.onRtmpEvent(CheckSteamStateEvent)
            onConfirm?.invoke()
        }


    }


    companion object

}
