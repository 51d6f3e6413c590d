/*
 * Shows a dialog whose preview video plays muted and in a loop in a TextureView, with two texts
 * that both dismiss it. onCreateView picks one of two layouts, onViewCreated builds and starts an
 * ExoPlayer, and onStart sizes the window. onResume and onPause toggle playback, and onDestroyView
 * detaches and releases the player. The player and binding exist only between view creation and
 * onDestroyView, which sets both to null.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.baselib.framework.baseview.BaseDialogFragment
import com.yy.yycampro.baselib.utils.appinfo.YyCamActivityManager
import com.yy.yycampro.baselib.utils.ext.dpToPx
import com.yy.yycampro.baselib.utils.ext.initDialogWindow
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogVoiceChangerLaunchBinding
import tv.athena.klog.api.KLog

/**
 * 变声功能引导弹窗，内嵌静音循环播放的预览视频。
 */
internal class VoiceChangerLaunchDialog : BaseDialogFragment() {

    private var binding: DialogVoiceChangerLaunchBinding? = null
    private var player: ExoPlayer? = null
    private var useAltLayout = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // 按首页 Activity 状态选用另一套布局。
        useAltLayout = YyCamActivityManager.homeActivity?.isLandscape() == true
        // Both layouts are bound with the same DialogVoiceChangerLaunchBinding, so each must
        // contain the views that binding requires or bind throws.
        val layout = if (useAltLayout) R.layout.dialog_voice_changer_launch_alt else R.layout.dialog_voice_changer_launch
        binding = DialogVoiceChangerLaunchBinding.bind(inflater.inflate(layout, container, false))
        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val bindingLocal = binding ?: return
        val textureView = bindingLocal.textureView
        // 预览容器用 outline 裁剪圆角。
        bindingLocal.frameContainer.clipToOutline = true
        // 首帧前保持全透明避免空背景框闪现，渲染完成后由播放器回调推上 alpha。
        textureView.alpha = 0f
        val videoUri = Uri.parse("android.resource://${requireContext().packageName}/${R.raw.voice_changer_launch_preview}")
        // Built on the application context so the player keeps no reference to the dialog's
        // Activity.
        val newPlayer =
            ExoPlayer.Builder(requireContext().applicationContext)
                .build()
        newPlayer.addListener(
            object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    KLog.e(TAG, "preview play failed: ${error.errorCodeName}", error)
                }

                override fun onRenderedFirstFrame() {
                    // Runs once the first frame is drawn into textureView and undoes the alpha 0
                    // set above.
                    textureView.alpha = 1f
                }
            },
        )
        // 循环播放。
        newPlayer.repeatMode = Player.REPEAT_MODE_ALL
        // 预览静音播放。
        newPlayer.volume = 0f
        newPlayer.setMediaItem(MediaItem.fromUri(videoUri))
        // The media item and texture view are attached before prepare, and playWhenReady starts
        // playback as soon as the player is ready.
        newPlayer.setVideoTextureView(textureView)
        newPlayer.prepare()
        newPlayer.playWhenReady = true
        player = newPlayer
        bindingLocal.firstText.setOnClickListener { dismiss() }
        bindingLocal.secondText.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        initDialogWindow(null)
        if (useAltLayout) {
            dialog?.window?.let { w ->
                val lp = w.attributes
                // Set after initDialogWindow so that the 210 dp width for the alternative layout
                // is applied last.
                lp.width = dpToPx(210)
                w.attributes = lp
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the playback that onPause stopped, since the player is kept across a pause.
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // 暂停时只停播，不释放播放器。
        player?.playWhenReady = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // player is set to null before release so that later onResume or onPause calls find null
        // and skip the released instance. The texture view is detached while the binding still
        // exists, and any exception is only logged.
        player?.let { exo ->
            player = null
            try {
                binding?.textureView?.let { exo.clearVideoTextureView(it) }
                exo.release()
            } catch (e: Exception) {
                KLog.e(TAG, "release preview failed", e)
            }
        }
        binding = null
    }

    companion object
}
