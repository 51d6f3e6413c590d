/*
 * Shows the voice changer launch dialog and, where preview is supported, a wider layout. A muted,
 * endlessly looping video plays into a TextureView. Playback follows the lifecycle: onResume
 * starts it, onPause stops it, and onDestroyView detaches and releases the player. Taps on the two
 * text options go to VoiceChangerDialogClickListener with index 0 or 1.
 */
package unnamed

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogVoiceChangerLaunchBinding
import tv.athena.klog.api.KLog

class VoiceChangerDialog2 : TaggedDialogFragment() {
    private var binding: DialogVoiceChangerLaunchBinding? = null

    /** Runs after the dialog is dismissed by its second option. */
    @JvmField var callback: (() -> Unit)? = null
    private var hasPreview = false
    private var player: ExoPlayer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Decided once for each view creation; onStart reads it again to set the dialog width.
        hasPreview = ActivityTracker.current?.isPreviewSupported() == true
        val view = inflater.inflate(
            if (hasPreview) R.layout.dialog_voice_changer_launch_v2
            else R.layout.dialog_voice_changer_launch, container, false
        )
        // Both layouts are bound with one binding class, and playPreview runs for either, so both
        // must contain the same ids, textureView included.
        return DialogVoiceChangerLaunchBinding.bind(view).also {
            this.binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.let { p ->
            player = null
            try {
                binding?.textureView?.also { view ->
                    p.clearVideoTextureView(view)
                }
                p.release()
            } catch (e: Exception) {
                KLog.e(getTAG(), "release preview failed", e)
            }
        }
        // Dropped only after the player cleanup above, which needs binding's textureView.
        this.binding = null
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupDialog(this, null)
        if (hasPreview) {
            dialog?.window?.also { w ->
                w.attributes = w.attributes.also {
                    // The width is fixed only for the preview layout; otherwise setupDialog's
                    // settings stand.
                    it.width = DisplayUtils.dpToPxInt(210)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            val textureView = this.textureView
            frameContainer.clipToOutline = true
            // Starts fully transparent until the player draws its first frame.
            textureView.alpha = 0.0f
            playPreview(textureView)
        }
        binding?.firstText?.setOnClickListener(VoiceChangerDialogClickListener(this, 0))
        binding?.secondText?.setOnClickListener(VoiceChangerDialogClickListener(this, 1))
    }

    private fun playPreview(textureView: TextureView) {
        // The video is a raw resource in this app's own package, addressed by an android.resource
        // URI.
        val rv = Uri.parse("android.resource://${requireContext().packageName}/${R.raw.voice_changer_default_face}")
        // Built on the application context so the player does not hold on to the fragment's
        // context.
        player = ExoPlayer.Builder(requireContext().applicationContext).build().apply {
            this.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    KLog.e(getTAG(), "preview play failed: ${error.errorCodeName}", error)
                }

                // The view stays transparent until the first frame is drawn.
                override fun onRenderedFirstFrame() {
                    textureView.alpha = 1f
                }
            })
            this.repeatMode = Player.REPEAT_MODE_ALL
            this.volume = 0.0f
            this.setMediaItem(MediaItem.fromUri(rv))
            this.setVideoTextureView(textureView)
            this.prepare()
            this.playWhenReady = true
        }
    }

    class Holder {
    }

}
