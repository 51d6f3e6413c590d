/*
 * Provides a full-height bottom-sheet debug panel that connects views of the generated layout
 * binding to services looked up through Axis, to CommonPref, to a "pref_video_debug"
 * SharedPreferences file and to the TextureFrameFacade pipeline. onViewCreated first restores
 * saved state into the views and into VideoDebugAudioConfig, and only then installs most
 * listeners, so restoring does not write preferences back or repeat side effects. Three flow
 * collectors (login uid, export state, DebugVideoCanvasManager.state) keep the views current.
 * updateVideoControls is where the video canvas section is redrawn from that state. Overlay image
 * state lives in the companion object, so it carries over when the panel is opened again.
 */
package com.yy.yycampro.home.main.ui.debug

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.thunder.IPublicThunderApi
import com.yy.yycampro.baselib.api.thunder.ScreenRecordCanvasConfig
import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import com.yy.yycampro.baselib.utils.appinfo.BasicConfig
import com.yy.yycampro.baselib.utils.env.EnvManager
import com.yy.yycampro.home.databinding.HomeFragmentDebugDialogBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.ScreenRecordCanvasSize
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.export.ExportConfig
import unnamed.MirrorManager
import com.yy.yycampro.home.impl.thunder.texture.monitor.PerfMonitorUIManager
import com.yy.yycampro.home.impl.thunder.texture.util.BitmapFactory
import com.yy.yycampro.home.impl.thunder.texture.video.VideoDebugAudioConfig
import com.yy.yycampro.home.impl.thunder.texture.video.VideoFileMeta
import com.yy.yycampro.home.main.beauty.user.isValidPath
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.util.infix.throttleClick
import tv.athena.util.pref.CommonPref
import unnamed.DebugVideoCanvasItem
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager

class DebugViewFragment : BottomSheetDialogFragment() {

    /**
     * Reuses the shared MirrorManager if one exists. Otherwise it creates one under a lock on
     * MirrorManager. The second null check inside the lock stops two concurrent callers from each
     * publishing their own instance.
     */
    private val mirrorManager: MirrorManager = MirrorManager.instance ?: synchronized(MirrorManager) {
        MirrorManager.instance ?: MirrorManager().also { MirrorManager.instance = it }
    }

    /**
     * Assigned in onCreateView and cleared in onDestroyView. The flow collectors and picker
     * results can run after the view is gone, so they reach it through ?. or an explicit null
     * check. The !! uses elsewhere assume the view is still alive.
     */
    private var binding: HomeFragmentDebugDialogBinding? = null
    /**
     * Path of the video that addVideoToCanvas will add. It is filled from the saved preference at
     * start, by the reload button, or after an import succeeds. It stays as it was when an import
     * yields no path.
     */
    private var selectedVideoPath: String? = null
    /**
     * True only while handlePickedVideoUri resolves a picked document. While it is set,
     * updateVideoControls disables the pick, reload, re-add and add buttons, and the status text
     * reports importing.
     */
    private var importing: Boolean = false
    /**
     * The document picker returns null when the user cancels, so nothing happens then. Otherwise
     * the display name is queried first and passed with the URI to handlePickedVideoUri, which
     * forwards it to resolveVideoPath.
     */
    private val pickVideoLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@registerForActivityResult
            handlePickedVideoUri(uri, queryDisplayName(uri))
        }

    /**
     * The steps run in order: keep read access, store the resolved path, turn replacement on, then
     * set effectBeforeNotify to true on the frame bridge (showVideoMirror sets it back to false).
     * Checking the box below fires the listener installed in onViewCreated, which calls
     * setReplaceEnabled(true) a second time. If takeReplaceImagePath yields null, the label and
     * toast are skipped but replacement stays enabled.
     */
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) return@registerForActivityResult

            // 持久化读权限（防止进程重启失效）
            try {
                // takePersistableUriPermission throws when the provider did not offer a
                // persistable grant. The throwable is swallowed so the rest of the flow still
                // runs.
                requireContext().contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (_: Throwable) {
            }

            // URI -> 真实路径
            CaptureReplaceImageHelper.saveReplaceImagePathFromUri(requireContext(), uri)

            // 开启替换并切到推流端
            CaptureReplaceImageHelper.setReplaceEnabled(true)
            val streamer = TextureFrameFacade.getInstance().videoFrameBridge

            streamer.effectBeforeNotify = true

            // 更新 UI
            binding?.c?.isChecked = true

            val path = CaptureReplaceImageHelper.takeReplaceImagePath() ?: return@registerForActivityResult
            updateCurrentImageLabel(path)

            Toast.makeText(requireContext(), "已选择图片，开始替换推流画面", Toast.LENGTH_SHORT).show()
        }

    /**
     * 更新当前图片显示标签
     */
    private fun updateCurrentImageLabel(path: String?) {
        // Returns without doing anything once the view is destroyed, because the picker result can
        // arrive after that. A null path shows the default label. Otherwise only the file name is
        // shown, so "/sdcard/Pictures/a.png" is displayed as "a.png".
        if (binding == null) return
        if (path != null) {
            val fileName = File(path).name
            binding!!.R0.text = "当前图片: $fileName"
        } else {
            binding!!.R0.text = "当前图片: 默认网络图片"
        }
    }


    /**
     * Expands the sheet as soon as it is shown, so the whole panel is visible without dragging.
     * Because skipCollapsed is set, dragging down hides the sheet instead of stopping at the peek
     * height. The sheet is found by the Material design_bottom_sheet id, which is why R here is
     * the Material R class.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true  // 跳过折叠状态
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return HomeFragmentDebugDialogBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置可折叠区域
        bindSectionToggle(binding!!.C0, binding!!.D0, false)
        // Each call pairs a header TextView with the view it folds. The third argument is the
        // initial state, so in this list only G0/H0 and M0/N0 start expanded.
        bindSectionToggle(binding!!.A0, binding!!.B0, false)
        bindSectionToggle(binding!!.y0, binding!!.z0, false)
        bindSectionToggle(binding!!.G0, binding!!.H0, true)
        bindSectionToggle(binding!!.E0, binding!!.F0, false)
        bindSectionToggle(binding!!.J0, binding!!.I0, false)
        bindSectionToggle(binding!!.w0, binding!!.x0, false)
        bindSectionToggle(binding!!.M0, binding!!.N0, true)
        bindSectionToggle(binding!!.K0, binding!!.L0, false)

        binding!!.T0.throttleClick {
            Navigate.appendTo(
                DebugScreenRecordFragment::class.java.simpleName,
                fragmentDescription = Description()
            )
        }

        binding!!.c0.setOnClickListener {
            val service = Axis.getService(IPaywallExTestService::class.java)
            service?.exposeExLog()
        }

        // Sets the first login text from a one-off read, treating a missing service as not logged
        // in. observeUid later overwrites this text whenever the uid flow emits.
        val isLogin = Axis.getService(ILoginService::class.java)?.isLogin ?: false
        binding!!.f0.text = "是否已登录: $isLogin"

        binding!!.Q0.setOnClickListener {
            VoiceChangerManager.toggleShowWithPermission(requireActivity())
        }

        binding!!.b.setOnClickListener {
            FlowActivityManager.instance().finishActivityByNavId(
                FlowDemoActivityStatic::class.java.simpleName,
                true
            )
        }

        binding!!.g0.setOnClickListener {
            VoiceChangerManager.toggleShouldShowPanel(true)
        }
        binding!!.l0.setOnClickListener {
            LiveActivity.exposeLiveActivity(requireContext(), userId = "10000001")
        }

        binding!!.b0.setOnClickListener {
            AiServiceManager.toggleShowWithPermission(requireActivity())
        }

        // Both this toggle and h0 show or dismiss the same shared MirrorManager. Only h0 also
        // writes the state into EnvManager.isFloat.
        binding!!.Y0.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showVideoMirror()
            } else {
                mirrorManager.dismiss()
            }
        }

        binding!!.P0.setOnClickListener {
            CheckManager.setCurrentActivity(null)
            CheckManager.retryShowAlertWindow(requireActivity())
        }

        binding!!.O0.setOnClickListener {
            Toast.makeText( requireActivity(), "发送好友申请", Toast.LENGTH_SHORT).show()
        }
        // A missing CommonPref instance counts as false, the same as an unset key.
        val enableVideoLog = CommonPref.getInstance()?.getBoolean("open_video_audio_encode_log", false) ?: false
        binding!!.j0.isChecked = enableVideoLog
        binding!!.j0.setOnCheckedChangeListener { _, _ -> }
        // The summary is written only when IThunderApi is registered; otherwise m0 keeps its
        // layout text. Width and height are asked from the resolution for the current capture
        // orientation, not read from the raw resolution. The audio values come from
        // StartModeRepo's streaming parameters.
        binding!!.m0.apply {
            val api = Axis.getService(IThunderApi::class.java)
            if (api != null) {
                val fps = api.currentFps
                val videoResolution = api.currentVideoResolution
                val videoCaptureOrientation = api.videoCaptureOrientation

                val videoWidth = videoResolution.getActualWidth(videoCaptureOrientation)
                val videoHeight = videoResolution.getActualHeight(videoCaptureOrientation)
                val stereo = StartModeRepo.Companion.getInstance().streamingParams.stereo
                val audioCodec = StartModeRepo.Companion.getInstance().streamingParams.audioCodec
                val sampleRate  = StartModeRepo.Companion.getInstance().streamingParams.sampleRate
                val stringBuilder = StringBuilder().apply {
                    append("配置信息: ")
                    append("视频信息:")
                    append("fps=${fps.value} ; ")
                    append("宽=$videoWidth ; ")
                    append("高=$videoHeight; ")
                    append("\n")
                    append(" 音频信息: ")
                    append("codec = $audioCodec, ")
                    append("channel = $stereo, ")
                    append("samplesPerSec = $sampleRate")
                }
                text = stringBuilder.toString()
            }
        }

        binding!!.f.throttleClick {
            goToOutPay()
        }

        observeUid()

        // 初始化替换图片相关 UI
        val savedPath = CommonPref.getInstance()?.getString("capture_replace_custom_image_path")
            ?.takeIf { it.isNotBlank() }
        // Restores the label from the stored custom path. A blank stored value counts as none, so
        // the default label is shown.
        updateCurrentImageLabel(savedPath)
        // The checked state is restored before the listener is attached, so opening the panel does
        // not call setReplaceEnabled.
        binding!!.c.isChecked = CaptureReplaceImageHelper.isReplaceEnabled()
        binding!!.c.setOnCheckedChangeListener { _, isChecked ->
            CaptureReplaceImageHelper.setReplaceEnabled(isChecked)
        }
        binding!!.l.setOnClickListener {
            pickImageLauncher.launch(arrayOf("image/*"))
        }
        // Clearing only forgets the saved path and resets the label. The replace flag and its
        // checkbox stay as they were.
        binding!!.q.setOnClickListener {
            CaptureReplaceImageHelper.saveReplaceImagePath(null)
            updateCurrentImageLabel(null)
            Toast.makeText(requireContext(), "已清除自定义图片", Toast.LENGTH_SHORT).show()
        }
        binding!!.o0.setOnClickListener {
            goToTestWebView()
        }

        KLog.e("EnvManager", "IsFloat= " + EnvManager.isFloat)
        // h0 is restored before its listener is attached, so showVideoMirror is called directly
        // here when the saved value is true.
        val isFloat = EnvManager.isFloat
        binding!!.h0.isChecked = isFloat
        if (isFloat) {
            showVideoMirror()
        }
        binding!!.h0.setOnCheckedChangeListener { _, isChecked ->
            EnvManager.isFloat = isChecked
            if (isChecked) {
                showVideoMirror()
            } else {
                mirrorManager.dismiss()
            }
        }

        // 旋转角度调节
        setupRotationControl()

        // These presets only move the seek bar. Its listener, installed by setupRotationControl on
        // the line above, turns the new progress into updateRotation, so that call must come
        // first.
        binding!!.q0.setOnClickListener { binding!!.v0.progress = 0 }
        binding!!.r0.setOnClickListener { binding!!.v0.progress = 90 }
        binding!!.s0.setOnClickListener { binding!!.v0.progress = 180 }

        // 录屏固定画布与底图调节
        binding!!.Z0.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                refreshScreenRecordCanvas()
            }
        }
        // Reads the saved canvas size, falling back to the UNSUPPORTED size when a key is missing
        // or CommonPref is absent, and applies it again through IPublicThunderApi. A rejected size
        // or a missing service is only logged. The labels are then refreshed from what the service
        // reports, so they show the real canvas even when the restore fails.
        val canvasWidth = CommonPref.getInstance()?.getInt(
            SP_SCREEN_RECORD_CANVAS_WIDTH,
            ScreenRecordCanvasSize.UNSUPPORTED.width
        ) ?: ScreenRecordCanvasSize.UNSUPPORTED.width
        val canvasHeight = CommonPref.getInstance()?.getInt(
            SP_SCREEN_RECORD_CANVAS_HEIGHT,
            ScreenRecordCanvasSize.UNSUPPORTED.height
        ) ?: ScreenRecordCanvasSize.UNSUPPORTED.height
        val restored = Axis.getService(IPublicThunderApi::class.java)
            ?.setScreenRecordCanvasSize(canvasWidth, canvasHeight)
            ?: false
        if (!restored) {
            KLog.e(TAG, "restoreScreenRecordCanvasSize failed width=$canvasWidth height=$canvasHeight")
        }
        refreshScreenRecordCanvas()
        // The four colour buttons differ only in the colour and the name used in the toast. All of
        // them go through applyFixedCanvasBackground.
        binding!!.z.setOnClickListener {
            applyFixedCanvasBackground(Color.TRANSPARENT, "纯透明")
        }
        binding!!.A.setOnClickListener {
            applyFixedCanvasBackground(Color.BLACK, "纯黑")
        }
        binding!!.x.setOnClickListener {
            applyFixedCanvasBackground(Color.parseColor("#8BC34A"), "亮绿色")
        }
        binding!!.y.setOnClickListener {
            applyFixedCanvasBackground(Color.parseColor("#F8BBD0"), "淡粉色")
        }
        binding!!.t.setOnClickListener {
            // The sizes come from ScreenRecordCanvasSize constants. applyScreenRecordCanvasSize
            // stores them only when the service accepts them.
            applyScreenRecordCanvasSize(ScreenRecordCanvasSize.C_288.width, ScreenRecordCanvasSize.C_288.height)
        }
        binding!!.s.setOnClickListener {
            applyScreenRecordCanvasSize(ScreenRecordCanvasSize.C_360.width, ScreenRecordCanvasSize.C_360.height)
        }
        binding!!.v.setOnClickListener {
            applyScreenRecordCanvasSize(ScreenRecordCanvasSize.C_540.width, ScreenRecordCanvasSize.C_540.height)
        }
        binding!!.u.setOnClickListener {
            applyScreenRecordCanvasSize(ScreenRecordCanvasSize.C_720.width, ScreenRecordCanvasSize.C_720.height)
        }
        binding!!.r.setOnClickListener {
            applyScreenRecordCanvasSize(ScreenRecordCanvasSize.C_1080.width, ScreenRecordCanvasSize.C_1080.height)
        }
        // 底图布局预设
        binding!!.D.setOnClickListener { updateScreenRecordLayoutPreset(0f, 0f, 1f, 1f, "全屏") }
        // The arguments are left, top, right, bottom fractions of the canvas. For example, the
        // "居中" preset on a 720x1280 canvas gives the rect (72, 320, 648, 960).
        binding!!.E.setOnClickListener { updateScreenRecordLayoutPreset(0f, 0f, 1f, 0.5f, "上半屏") }
        binding!!.C.setOnClickListener { updateScreenRecordLayoutPreset(0f, 0.5f, 1f, 1f, "下半屏") }
        binding!!.B.setOnClickListener { updateScreenRecordLayoutPreset(0.1f, 0.25f, 0.9f, 0.75f, "居中") }
        // 底图旋转调节
        binding!!.I.setOnClickListener { rotateScreenRecordLayout(90f) }
        binding!!.w.setOnClickListener { rotateScreenRecordLayout(-90f) }
        binding!!.F.setOnClickListener { setScreenRecordBaseRotation(0f) }
        binding!!.G.setOnClickListener { setScreenRecordBaseRotation(90f) }
        binding!!.H.setOnClickListener { setScreenRecordBaseRotation(180f) }

        // Performance Monitor UI
        binding!!.i0.isChecked = PerfMonitorUIManager.isPerfViewVisible
        // The checkbox mirrors PerfMonitorUIManager.isPerfViewVisible before the listener is
        // attached, so opening the panel does not toggle the monitor view.
        binding!!.i0.setOnCheckedChangeListener { _, isChecked ->
            PerfMonitorUIManager.setPerfViewVisible(requireContext(), isChecked)
        }

        // 导出录制测试
        val facade = TextureFrameFacade.getInstance()
        binding!!.n0.isEnabled = true
        // Starts the collector that keeps the auto-export buttons disabled while an export is
        // running. Pause and resume call the export manager directly and do not touch the buttons.
        setExportTest(facade)
        binding!!.K.setOnClickListener { facade.exportManager().pause() }
        binding!!.J.setOnClickListener { facade.exportManager().resume() }

        // 自动导出测试
        binding!!.h.setOnClickListener { startAutoExport(4) }
        // The argument is in Mbps. startAutoExport multiplies it by 1,000,000, so 10 becomes
        // 10,000,000 bits per second.
        binding!!.i.setOnClickListener { startAutoExport(10) }
        binding!!.j.setOnClickListener { startAutoExport(25) }

        // Keys in this file: the last imported video path and four audio toggles. The video-widget
        // preview flag is read from the same file.
        val sp = requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE)

        val savedVideoPath = sp.getString("pref_video_debug_last_path", null)
        // The saved path is restored only when it is non-blank and still passes isValidPath.
        // Otherwise selectedVideoPath stays null and the section shows "未选择".
        if (!savedVideoPath.isNullOrBlank() && isValidPath(savedVideoPath)) {
            selectedVideoPath = savedVideoPath
        }

        // When a key has never been saved, the default is the value VideoDebugAudioConfig already
        // holds, so the first run keeps the config as it is.
        val savedStreamAllow = sp.getBoolean(
            "pref_video_debug_stream_player_output",
            VideoDebugAudioConfig.allowStreamPlayerAudioOutput
        )
        val savedMixThunderAudio = sp.getBoolean(
            "pref_video_debug_thunder_audio_mix",
            VideoDebugAudioConfig.mixThunderAudio
        )
        val savedReplacePlayback = sp.getBoolean("pref_video_debug_replace_playback", false)
        val savedDspBypassAll = sp.getBoolean("pref_video_debug_dsp_bypass_all", false)
        var savedVideoWidgetLocalPreview = sp.getBoolean("pref_video_widget_local_preview", false)

        // These states are set before their listeners are attached further down. Restoring
        // therefore neither rewrites the preferences nor runs the listener side effects.
        binding!!.Q.isChecked = savedStreamAllow
        binding!!.R.isChecked = savedMixThunderAudio
        binding!!.O.isChecked = savedReplacePlayback
        binding!!.M.isChecked = savedDspBypassAll

        // The stored flag means bypass, so it is inverted: a saved true turns all five DSP flags
        // off, and a saved false turns them all on.
        val dspEnabled = !savedDspBypassAll
        VideoDebugAudioConfig.dspCodecFloatEnabled = dspEnabled
        VideoDebugAudioConfig.dspCodecPcmEnabled = dspEnabled
        VideoDebugAudioConfig.dspMixerFloatEnabled = dspEnabled
        VideoDebugAudioConfig.dspMixerPcmEnabled = dspEnabled
        VideoDebugAudioConfig.dspMixerBootstrapEnabled = dspEnabled

        // The config fields and the overlay manager are set from the saved values, so the pipeline
        // matches the checkboxes without any user action.
        VideoDebugAudioConfig.allowStreamPlayerAudioOutput = savedStreamAllow
        VideoDebugAudioConfig.mixThunderAudio = savedMixThunderAudio
        TextureFrameFacade.getInstance().videoOverlayManager().setStreamPlayerOutputEnabled(savedStreamAllow)
        TextureFrameFacade.getInstance().videoOverlayManager().setThunderAudioMixEnabled(savedMixThunderAudio)

        binding!!.S.isChecked = savedVideoWidgetLocalPreview
        VideoDebugAudioConfig.previewLocalVideoMaterial.value = savedVideoWidgetLocalPreview

        // Starts redrawing the video section on every DebugVideoCanvasManager.state emission.
        setVideoDebugSection()
        binding!!.n.setOnClickListener { pickVideoLauncher.launch(arrayOf("video/*")) }
        // Reloads the saved path into the selection. When that path is missing or fails
        // isValidPath, the current selection is kept and a toast asks the user to pick a video
        // first.
        binding!!.m.setOnClickListener {
            val lastPath = requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE)
                .getString("pref_video_debug_last_path", null)
            if (!lastPath.isNullOrBlank() && isValidPath(lastPath)) {
                selectedVideoPath = lastPath
            } else {
                Toast.makeText(requireContext(), "请先选择视频", Toast.LENGTH_SHORT).show()
            }
            updateVideoControls()
        }
        // Reloads the saved path and adds it at once. updateVideoControls enables this button only
        // while the saved path passes isValidPath and no import is running.
        binding!!.e.setOnClickListener {
            val lastPath = requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE)
                .getString("pref_video_debug_last_path", null)
            if (!lastPath.isNullOrBlank()) {
                selectedVideoPath = lastPath
                addVideoToCanvas()
            }
        }
        binding!!.d.setOnClickListener { addVideoToCanvas() }
        binding!!.p.setOnClickListener {
            DebugVideoCanvasManager.removeSelectedVideo()
        }
        // These two listeners last only until the updateVideoControls call at the end of this
        // method, which detaches and replaces them each time it runs.
        binding!!.N.setOnCheckedChangeListener { _, isChecked ->
            DebugVideoCanvasManager.setAllVisible(isChecked)
        }
        binding!!.P.setOnCheckedChangeListener { _, isChecked ->
            DebugVideoCanvasManager.setAllRendered(isChecked)
            updateVideoControls()
        }
        binding!!.Q.setOnCheckedChangeListener { _, isChecked ->
            saveVideoDebugPref("pref_video_debug_stream_player_output", isChecked)
            VideoDebugAudioConfig.allowStreamPlayerAudioOutput = isChecked
            TextureFrameFacade.getInstance().videoOverlayManager().setStreamPlayerOutputEnabled(isChecked)
            updateVideoStatusText()
        }
        binding!!.R.setOnCheckedChangeListener { _, isChecked ->
            saveVideoDebugPref("pref_video_debug_thunder_audio_mix", isChecked)
            VideoDebugAudioConfig.mixThunderAudio = isChecked
            applyThunderAudioConfig()
        }
        binding!!.O.setOnCheckedChangeListener { _, isChecked ->
            saveVideoDebugPref("pref_video_debug_replace_playback", isChecked)
            DebugVideoCanvasManager.setAllReplacePlayback(isChecked)
        }
        binding!!.M.setOnCheckedChangeListener { _, isChecked ->
            saveVideoDebugPref("pref_video_debug_dsp_bypass_all", isChecked)
            val enabled = !isChecked
            VideoDebugAudioConfig.dspCodecFloatEnabled = enabled
            VideoDebugAudioConfig.dspCodecPcmEnabled = enabled
            VideoDebugAudioConfig.dspMixerFloatEnabled = enabled
            VideoDebugAudioConfig.dspMixerPcmEnabled = enabled
            VideoDebugAudioConfig.dspMixerBootstrapEnabled = enabled
            updateVideoStatusText()
        }
        binding!!.S.setOnCheckedChangeListener { _, isChecked ->
            saveVideoDebugPref("pref_video_widget_local_preview", isChecked)
            VideoDebugAudioConfig.previewLocalVideoMaterial.value = isChecked
        }
        binding!!.L.setOnClickListener {
            // Releases every canvas video, then redraws the section at once rather than waiting
            // for a state emission.
            DebugVideoCanvasManager.releaseAll()
            updateVideoControls()
        }
        binding!!.g.setOnClickListener {
            DebugVideoCanvasManager.selectNext()
            updateVideoControls()
        }
        binding!!.o.setOnClickListener { addVideoToCanvas() }

        // Draws the section once from the current state, since the collector started above may not
        // have emitted yet.
        updateVideoControls()
        binding!!.k.setOnClickListener { applyThunderAudioConfig() }
    }

    /**
     * If ILoginService is absent, nothing is collected and the initial text stays. Each uid
     * emission rewrites the text, and any uid other than 0 counts as logged in.
     */
    private fun observeUid() {
        fragmentScope.launch {
            Axis.getService(ILoginService::class.java)?.uidFlow?.collect { uid ->
                binding?.f0?.text = "是否已登录: ${uid != 0L}"
            }
        }
    }

    /**
     * Each export state emission sets the three auto-export buttons to the inverse of isExporting.
     */
    private fun setExportTest(facade: TextureFrameFacade) {
        fragmentScope.launch {
            facade.exportManager().isExporting.collect { exporting ->
                setAutoExportButtonsEnabled(!exporting)
            }
        }
    }

    /**
     * Each state emission triggers a full redraw. updateVideoControls returns early once binding
     * is null.
     */
    private fun setVideoDebugSection() {
        fragmentScope.launch {
            DebugVideoCanvasManager.state.collect {
                updateVideoControls()
            }
        }
    }

    /**
     * 折叠区域：标题前缀 ▼ 表示展开，▶ 表示收起
     */
    private fun bindSectionToggle(header: TextView, content: View, expanded: Boolean) {
        // Strips either arrow prefix once, so "▼ Video" and "▶ Video" both store "Video" as the
        // title. Each click flips the state based on the content's current visibility, not on a
        // stored flag.
        val title = header.text.toString().removePrefix("▼ ").removePrefix("▶ ")
        setSectionExpanded(content, header, title, expanded)
        header.setOnClickListener {
            setSectionExpanded(content, header, title, content.visibility != View.VISIBLE)
        }
    }

    /**
     * GONE rather than INVISIBLE, so a folded section takes no space in the sheet. The arrow
     * prefix is rebuilt from the title each time, so it never piles up.
     */
    private fun setSectionExpanded(content: View, header: TextView, title: String, expanded: Boolean) {
        content.visibility = if (expanded) View.VISIBLE else View.GONE
        header.text = (if (expanded) "▼ " else "▶ ") + title
    }

    /**
     * The codec follows n0: checked gives video/hevc (H265), unchecked gives video/avc (H264).
     * When IThunderApi or its encode params are missing, it falls back to 1080x1920 at 30 fps.
     */
    private fun startAutoExport(bitrateMbps: Int) {
        val facade = TextureFrameFacade.getInstance()
        val mimeType = if (binding!!.n0.isChecked) "video/hevc" else "video/avc"
        val codecName = if (binding!!.n0.isChecked) "H265" else "H264"
        val bitrate = bitrateMbps * 1000000
        try {
            val params = Axis.getService(IThunderApi::class.java)?.videoEncodeParams?.value
            val width = params?.width ?: 1080
            val height = params?.height ?: 1920
            val fps = params?.fps ?: 30
            // Gives names such as "AutoTest_25M_H264_093015", with the local time in hours,
            // minutes and seconds.
            val title = "AutoTest_${bitrateMbps}M_${codecName}_" +
                SimpleDateFormat("HHmmss", Locale.getDefault()).format(Date())
            // The keys are the MediaStore column names for title, display name, MIME type,
            // relative path and pending state. Setting is_pending to 1 tells MediaStore to hide
            // the row from other apps while it is written.
            val values = ContentValues()
            values.put("title", title)
            values.put("_display_name", "$title.mp4")
            values.put("mime_type", "video/mp4")
            values.put("relative_path", Environment.DIRECTORY_MOVIES + "/YyCamPro")
            values.put("is_pending", 1)
            val contentUri = MediaStore.Video.Media.getContentUri("external")
            val uri = BasicConfig.getAppContext().contentResolver.insert(contentUri, values)
            // insert returns null when the row cannot be created. In that case the method logs and
            // returns before any button is disabled.
            if (uri == null) {
                KLog.e(TAG, "AutoExport: Failed to create output URI")
                return
            }
            val config = ExportConfig(uri, width, height, fps, bitrate, mimeType)
            // The buttons are disabled before the export starts, and the completion callback
            // passed to startExport enables them again.
            setAutoExportButtonsEnabled(false)
            facade.exportManager().startExport(config) {
                setAutoExportButtonsEnabled(true)
            }
            // The stop is scheduled 10 seconds later, whatever the bitrate. The coroutine does not
            // wait for or check the export callback.
            val durationSeconds = 10
            fragmentScope.launch {
                delay(durationSeconds * 1000L)
                facade.exportManager().stopExport()
            }
        } catch (e: Exception) {
            KLog.e(TAG, "AutoExport failed to start", e)
            // Any exception while preparing or starting the export enables the buttons again, so
            // the panel does not stay locked.
            setAutoExportButtonsEnabled(true)
        }
    }

    private fun setAutoExportButtonsEnabled(enabled: Boolean) {
        // Returns without doing anything once the view is gone, because the export callback and
        // the state collector can run after onDestroyView.
        val current = binding ?: return
        current.h.isEnabled = enabled
        current.i.isEnabled = enabled
        current.j.isEnabled = enabled
    }

    /**
     * The status text is chosen in priority order: importing, then a selected video, then any
     * videos without a selection, then a chosen but not yet added path, then nothing.
     */
    private fun updateVideoStatusText() {
        if (binding == null) return
        val state = DebugVideoCanvasManager.state.value
        val videos = state.videos
        val selectedId = state.selectedId
        // The selectedId null check inside the lambda means a null selection never matches any
        // video.
        val selected = videos.firstOrNull { selectedId != null && it.id == selectedId }
        val statusView = binding!!.X0
        val text = if (importing) {
            "状态: 正在导入视频"
        } else if (selected != null) {
            "状态: 已选中 #${selected.id}, local=${selected.localPreview}, stream=${selected.stream}" +
                ", playerAudio=${binding!!.Q.isChecked}, thunderMix=${binding!!.R.isChecked}, total=${videos.size}"
        } else if (videos.isNotEmpty()) {
            "状态: 已添加 ${videos.size} 个视频, 未选中"
        } else {
            val path = selectedVideoPath
            if (!path.isNullOrBlank()) "状态: 已选择视频, 待添加" else "状态: 未添加"
        }
        statusView.text = text
    }

    private fun updateVideoControls() {
        if (binding == null) return
        val path = selectedVideoPath
        val state = DebugVideoCanvasManager.state.value
        val videos = state.videos
        val selectedId = state.selectedId
        val selected = videos.firstOrNull { selectedId != null && it.id == selectedId }
        val empty = videos.isEmpty()
        val hasVideos = !empty

        binding!!.W0.text = if (!path.isNullOrBlank()) "当前视频: $path" else "当前视频: 未选择"
        // Add needs a chosen path and no import running. Remove needs a selected video that is
        // still in the list.
        binding!!.d.isEnabled = !importing && !path.isNullOrBlank()
        binding!!.p.isEnabled = selected != null
        binding!!.n.isEnabled = !importing
        binding!!.m.isEnabled = !importing
        binding!!.e.isEnabled = !importing &&
            requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE)
                .getString("pref_video_debug_last_path", null)
                .let { !it.isNullOrBlank() && isValidPath(it) }

        binding!!.N.isEnabled = hasVideos
        binding!!.P.isEnabled = hasVideos
        // Android calls an OnCheckedChangeListener even when isChecked is set from code. The
        // listeners are detached first so that syncing does not call setAllVisible or
        // setAllRendered, or re-enter this method through P's listener.
        binding!!.N.setOnCheckedChangeListener(null)
        binding!!.P.setOnCheckedChangeListener(null)
        // Checked only when the list is non-empty and every item has the flag. For example, with
        // two videos where one has local preview off, N shows unchecked.
        binding!!.N.isChecked = !empty && videos.all { it.localPreview }
        binding!!.P.isChecked = !empty && videos.all { it.stream }
        binding!!.N.setOnCheckedChangeListener { _, isChecked ->
            DebugVideoCanvasManager.setAllVisible(isChecked)
        }
        binding!!.P.setOnCheckedChangeListener { _, isChecked ->
            DebugVideoCanvasManager.setAllRendered(isChecked)
            updateVideoControls()
        }

        val itemsContainer = binding!!.e0
        // All rows are rebuilt on each call. Each row's listeners capture that item's id, so they
        // act on the right video even after reordering.
        itemsContainer.removeAllViews()
        if (videos.isEmpty()) {
            val emptyView = TextView(requireContext())
            emptyView.text = "暂无画布视频"
            emptyView.textSize = 12f
            emptyView.setTextColor(Color.parseColor("#666666"))
            itemsContainer.addView(emptyView)
        } else {
            for (item in videos) {
                val row = LinearLayout(requireContext())
                row.orientation = LinearLayout.HORIZONTAL
                val spacing = 8f
                // Converts 8 dp to pixels for the bottom padding. At a density of 3 this gives 24
                // px.
                row.setPadding(0, 0, 0, (row.resources.displayMetrics.density * spacing).toInt())
                val isSelected = selectedId != null && item.id == selectedId

                val itemButton = MaterialButton(requireContext(), null)
                val label = StringBuilder()
                    .append(if (isSelected) "已选中 " else "")
                    .append("#${item.id} ")
                    .append(File(item.path).name)
                    .toString()
                itemButton.text = label
                itemButton.textSize = 11f
                itemButton.isAllCaps = false
                itemButton.insetTop = 0
                itemButton.insetBottom = 0
                // Uses the same 8 dp value as the corner radius, and a 1 dp stroke below.
                itemButton.cornerRadius = (spacing * itemButton.resources.displayMetrics.density).toInt()
                itemButton.setTextColor(Color.parseColor(if (isSelected) "#FFFFFF" else "#1F2937"))
                itemButton.setBackgroundColor(Color.parseColor(if (isSelected) "#1F2937" else "#F8FAFC"))
                itemButton.strokeWidth = (1 * itemButton.resources.displayMetrics.density).toInt()
                itemButton.strokeColor = ColorStateList.valueOf(Color.parseColor("#CBD5E1"))
                itemButton.layoutParams =
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                // Selecting updates the manager's state. The state collector then redraws the
                // rows, so the highlight moves without a direct call here.
                itemButton.setOnClickListener { DebugVideoCanvasManager.select(item.id) }
                row.addView(itemButton)

                val previewBox = CheckBox(requireContext())
                previewBox.text = "本地预览"
                previewBox.textSize = 11f
                previewBox.setTextColor(Color.parseColor("#1F2937"))
                previewBox.isChecked = item.localPreview
                // The per-item toggles refresh only the status text, not the whole section, so the
                // row being tapped is not rebuilt under the finger.
                previewBox.setOnCheckedChangeListener { _, isChecked ->
                    DebugVideoCanvasManager.setLocalPreview(item.id, isChecked)
                    updateVideoStatusText()
                }
                row.addView(previewBox)

                val streamBox = CheckBox(requireContext())
                streamBox.text = "推流"
                streamBox.textSize = 11f
                streamBox.setTextColor(Color.parseColor("#1F2937"))
                streamBox.isChecked = item.stream
                streamBox.setOnCheckedChangeListener { _, isChecked ->
                    DebugVideoCanvasManager.setStream(item.id, isChecked)
                    updateVideoStatusText()
                }
                row.addView(streamBox)

                itemsContainer.addView(row)
            }
        }
        updateVideoStatusText()
    }

    /**
     * Without a chosen path, it shows a toast and returns before any id is taken from the counter.
     */
    private fun addVideoToCanvas() {
        val path = selectedVideoPath
        if (path.isNullOrBlank()) {
            Toast.makeText(requireContext(), "请先选择视频", Toast.LENGTH_SHORT).show()
            return
        }
        val context = requireContext()
        val localPreview = binding!!.S.isChecked
        val previewChecked = binding!!.S.isChecked
        // Streaming is the inverse of the local preview checkbox S. Both values are read from S at
        // the moment the video is added.
        val streamEnabled = !previewChecked
        val api = TextureFrameFacade.getInstance().videoMaterialOverlayApi()
        // incrementAndGet gives the new video a number one higher than the current counter value.
        // The same number, as a string, is the material id used in every api call below.
        val id = DebugVideoCanvasManager.nextId.incrementAndGet()
        val container = DebugVideoCanvasManager.containerRef?.get()
        // Uses the canvas container's size when it exists and is laid out, that is, when the width
        // or height is greater than 0. Otherwise it uses the display size.
        val viewWidth = container?.width?.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        val viewHeight = container?.height?.takeIf { it > 0 } ?: context.resources.displayMetrics.heightPixels
        val result = api.addVideoMaterial(id.toString(), path, 1f, 1f, 1f, 1f, viewWidth, viewHeight)
        val material = result.material
        // Only a returned material creates a canvas item. With no material, no state changes and
        // the failure branch below reports the reject reason.
        if (material != null) {
            val meta = VideoFileMeta(material.path, material.width, material.height, material.fps, material.durationMs)
            val videos = DebugVideoCanvasManager.mutableState.value.videos
            val index = videos.size
            val metrics = context.resources.displayMetrics
            val canvasWidth = DebugVideoCanvasManager.containerRef?.get()?.width?.takeIf { it > 0 }
                ?: metrics.widthPixels
            val canvasHeight = DebugVideoCanvasManager.containerRef?.get()?.height?.takeIf { it > 0 }
                ?: metrics.heightPixels
            // 视频宽高比，未知时按 9:16
            val aspect = if (material.width > 0 && material.height > 0) {
                material.width.toFloat() / material.height
            } else {
                0.5625f
            }
            // The item takes 34% of the canvas width, its height follows the aspect ratio, and it
            // is capped at 28% of the canvas height with the ratio kept. Example: on a 1080x1920
            // canvas, a 9:16 video first gives 367.2x652.8; the cap is 537.6, so it becomes
            // 302.4x537.6.
            val canvasWidthF = canvasWidth.toFloat()
            var itemWidth = 0.34f * canvasWidthF
            var itemHeight = itemWidth / aspect
            val canvasHeightF = canvasHeight.toFloat()
            val maxHeight = 0.28f * canvasHeightF
            if (itemHeight > maxHeight) {
                itemWidth = maxHeight * aspect
                itemHeight = maxHeight
            }
            // Each added video is shifted 28 px right and down per existing video so they do not
            // fully overlap. In the example above, the third video (index 2) sits at x = 388.8 +
            // 56 and y = 345.6 + 56.
            val offset = index * 28f
            // The constructor sets the position and size. The copy then replaces the two flags
            // with the values taken from the checkbox.
            val item = DebugVideoCanvasItem(
                id, path, meta,
                (canvasWidthF - itemWidth) / 2f + offset,
                canvasHeightF * 0.18f + offset,
                itemWidth, itemHeight, index, true, true
            ).copy(localPreview = localPreview, stream = streamEnabled)
            val maxZIndex = videos.maxOfOrNull { it.zIndex }
            // Places the new item above all others. With existing zIndex values 0 to 2 it gets 3,
            // and on an empty canvas -1 + 1 gives 0.
            val finalItem = item.copy(zIndex = (maxZIndex ?: -1) + 1)
            // Player audio is enabled only when the video is previewed locally and
            // VideoDebugAudioConfig.shouldOutputPlayerAudio() allows it.
            api.setPlayerAudioEnabled(id.toString(), localPreview && VideoDebugAudioConfig.shouldOutputPlayerAudio())
            api.setStreamEnabled(id.toString(), streamEnabled)
            DebugVideoCanvasManager.applyItem(finalItem)
            val sorted = (videos + finalItem).sortedBy { it.zIndex }
            // The new state selects the new video and lists the videos in zIndex order.
            // refreshLayers runs after the state has been replaced.
            DebugVideoCanvasManager.mutableState.value = DebugVideoCanvasState(selectedId = id, videos = sorted)
            DebugVideoCanvasManager.refreshLayers()
        }
        val reason = result.rejectReason
        if (result.material != null) {
            updateVideoControls()
            return
        }
        // On failure, the status text and a toast show the reject reason. updateVideoControls then
        // runs, and its status refresh overwrites that status text.
        binding!!.X0.text = "状态: 添加失败($reason)"
        Toast.makeText(requireContext(), "视频添加失败: $reason", Toast.LENGTH_SHORT).show()
        updateVideoControls()
    }

    private fun addHelloOverlayImage() {
        try {
            val facade = TextureFrameFacade.getInstance()
            val controller = facade.overlayImageController()
            val existingId = overlayImageId
            if (existingId != null) {
                // If the stored id still exists in the controller, a copy is pushed back through
                // updateImage and only the control layer is shown. A stale id is ignored and a new
                // image replaces it.
                val shown = controller.images[existingId]?.copy()?.also { controller.updateImage(it) }
                if (shown != null) {
                    KLog.i(TAG, "Image already exists: $existingId, just show control layer")
                    activity?.supportFragmentManager?.let { facade.showOverlayControls(it) }
                    return
                }
            }
            val bitmap = BitmapFactory.createHelloBitmap(requireContext())
            // The id is made unique by the current time in milliseconds, and it is stored in the
            // companion so rotation and removal can find the image later.
            val id = "hello_" + System.currentTimeMillis()
            val metrics = resources.displayMetrics
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels
            // The image is a quarter of the screen width and a tenth of the screen height, centred
            // on the screen. On a 1080x2340 screen that is 270x234 at (405, 1053).
            val imageWidth = screenWidth * 0.25f
            val imageHeight = screenHeight * 0.1f
            controller.addOverlayImage(
                id, bitmap,
                (screenWidth - imageWidth) / 2f,
                (screenHeight - imageHeight) / 2f,
                imageWidth, imageHeight,
                screenWidth, screenHeight
            )
            overlayImageId = id
            KLog.i(TAG, "Hello overlay image added: $id (centered)")
            activity?.supportFragmentManager?.let { facade.showOverlayControls(it) }
        } catch (e: Exception) {
            KLog.e(TAG, "Failed to add hello overlay image", e)
        }
    }

    /**
     * The id is cleared even when nothing was stored, and the control layer is hidden either way.
     * Exceptions are logged and do not reach the caller.
     */
    private fun removeOverlayImage() {
        try {
            val facade = TextureFrameFacade.getInstance()
            val controller = facade.overlayImageController()
            val id = overlayImageId
            if (id != null) {
                controller.removeImage(id)
                KLog.i(TAG, "Overlay image removed: $id")
            }
            overlayImageId = null
            KLog.i("TextureFrameFacade", "hideOverlayControls")
            facade.overlayControlFragment?.setControlsVisible(false)
        } catch (e: Exception) {
            KLog.e(TAG, "Failed to remove overlay image", e)
        }
    }

    /**
     * The call results are shown in a toast. Without IThunderApi they fall back to -1 and false.
     * The numeric arguments are passed as they are, and R's checked state is pushed to the overlay
     * manager either way.
     */
    private fun applyThunderAudioConfig() {
        val api = Axis.getService(IThunderApi::class.java)
        val params = api?.setPlaybackAudioFrameParameters(48000, 2, 3, 960) ?: -1
        val observer = api?.registerVideoMaterialAudioMixerObserverForDebug() ?: false
        TextureFrameFacade.getInstance().videoOverlayManager().setThunderAudioMixEnabled(binding!!.R.isChecked)
        updateVideoStatusText()
        Toast.makeText(requireContext(), "Thunder音频配置: params=$params observer=$observer", Toast.LENGTH_SHORT).show()
    }

    private fun handlePickedVideoUri(uri: Uri, displayName: String?) {
        // A failed persistable grant is ignored, the same as for images.
        runCatching {
            requireContext().contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // Sets the flag and redraws before the coroutine starts, so the import buttons are
        // disabled during resolution.
        importing = true
        updateVideoControls()
        // The coroutine runs in the fragment's lifecycleScope. If resolution returns null, the
        // previous selection and saved path are kept, and the redraw only clears the importing
        // state.
        lifecycleScope.launch {
            val path = DebugVideoCanvasManager.resolveVideoPath(requireContext(), uri, displayName)
            importing = false
            if (path != null) {
                selectedVideoPath = path
                requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE).edit()
                    .putString("pref_video_debug_last_path", path).apply()
            }
            updateVideoControls()
        }
    }

    /**
     * Reads the provider's _display_name column. It returns null for an empty cursor, a null
     * cursor or any exception, such as a missing column. The cursor is closed by use.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return runCatching {
            requireContext().contentResolver
                .query(uri, arrayOf("_display_name"), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndexOrThrow("_display_name"))
                    } else {
                        null
                    }
                }
        }.getOrNull()
    }

    /**
     * Writes asynchronously with apply. The key names are the ones read back in onViewCreated.
     */
    private fun saveVideoDebugPref(key: String, value: Boolean) {
        requireContext().getSharedPreferences("pref_video_debug", Context.MODE_PRIVATE)
            .edit().putBoolean(key, value).apply()
    }

    /**
     * Restores the overlay state from the companion object. The progress is set before the seek
     * bar listener exists, so restoring does not call updateRotation. The label is therefore
     * written here by hand, and the control layer is shown again when it is not visible.
     */
    private fun setupRotationControl() {
        binding!!.k0.isChecked = overlayEnabled
        if (overlayEnabled) {
            try {
                val facade = TextureFrameFacade.getInstance()
                setRotationControlsVisible(true)
                binding!!.v0.progress = rotation.toInt()
                binding!!.u0.text = "🔄 旋转角度: ${rotation.toInt()}°"
                val controlsVisible = facade.overlayControlFragment
                    ?.let { it.container.visibility == View.VISIBLE } ?: false
                if (!controlsVisible) {
                    activity?.supportFragmentManager?.let { facade.showOverlayControls(it) }
                }
            } catch (e: Exception) {
                KLog.e(TAG, "Failed to restore overlay state", e)
            }
        }

        // Turning the overlay on always goes through addHelloOverlayImage, which reuses an
        // existing image when its id is still known. Turning it off removes the image.
        binding!!.k0.setOnCheckedChangeListener { _, isChecked ->
            overlayEnabled = isChecked
            setRotationControlsVisible(isChecked)
            if (isChecked) {
                addHelloOverlayImage()
            } else {
                removeOverlayImage()
            }
        }

        // Every progress change, from the user or from code such as the preset buttons, is treated
        // as a new rotation in whole degrees.
        binding!!.v0.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val newRotation = progress.toFloat()
                updateRotation(newRotation)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun setRotationControlsVisible(visible: Boolean) {
        binding!!.t0.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateRotation(newRotation: Float) {
        // The rotation is stored even without an overlay image, so an image added later can be
        // restored at the same angle through the seek bar.
        rotation = newRotation
        binding!!.u0.text = "🔄 旋转角度: ${newRotation.toInt()}°"

        val oid = overlayImageId ?: return
        try {
            TextureFrameFacade.getInstance().overlayImageController().setImageRotation(oid, newRotation)
            KLog.d(TAG, "updateRotation: id=$oid, rotation=$newRotation")
        } catch (e: Exception) {
            KLog.e(TAG, "Failed to update rotation", e)
        }
    }


    private fun rotateScreenRecordLayout(deltaDegree: Float) {
        val facade = TextureFrameFacade.getInstance()
        // 1 为录屏开播
        if (facade.currentStartLiveType(false) != 1) {
            Toast.makeText(requireContext(), "当前不是录屏模式，底图旋转调试未生效", Toast.LENGTH_SHORT).show()
            KLog.w(TAG, "skip screen record rotation, currentStartLiveType=${facade.currentStartLiveType(false)}")
            return
        }

        // Wraps the result into the 0 to 360 range. From 270, adding 90 gives (270 + 90 + 360) %
        // 360 = 0. From 0, subtracting 90 gives 270.
        val nextRotation = (facade.screenRecordLayoutController().layoutInfo.baseRotation + deltaDegree + 360f) % 360f
        setScreenRecordBaseRotation(nextRotation)
    }

    private fun setScreenRecordBaseRotation(rotation: Float) {
        val facade = TextureFrameFacade.getInstance()
        // Unlike rotateScreenRecordLayout and the layout presets, this returns silently, with no
        // toast and no log, when the panel is not in the screen-record start type.
        if (facade.currentStartLiveType(false) != 1) {
            return
        }

        val controller = facade.screenRecordLayoutController()
        // layoutInfo is replaced with a copy rather than changed in place. Only baseRotation
        // changes, and the other fields are kept.
        controller.layoutInfo = controller.layoutInfo.copy(baseRotation = rotation)
        KLog.i(TAG, "setScreenRecordBaseRotation rotation=$rotation")
        Toast.makeText(requireContext(), "录屏底图旋转已设置为 ${rotation.toInt()}°", Toast.LENGTH_SHORT).show()
    }

    private fun updateScreenRecordLayoutPreset(
        leftRatio: Float,
        topRatio: Float,
        rightRatio: Float,
        bottomRatio: Float,
        desc: String,
    ) {
        val facade = TextureFrameFacade.getInstance()
        if (facade.currentStartLiveType(false) != 1) {
            Toast.makeText(requireContext(), "当前不是录屏模式，底图布局调试未生效", Toast.LENGTH_SHORT).show()
            KLog.w(TAG, "skip screen record layout preset, currentStartLiveType=${facade.currentStartLiveType(false)}")
            return
        }

        // Falls back to the UNSUPPORTED size when IPublicThunderApi is not registered, so the
        // ratios are still applied to some size.
        val canvasSize = Axis.getService(IPublicThunderApi::class.java)?.screenRecordCanvasConfig()
            ?: ScreenRecordCanvasConfig(
                ScreenRecordCanvasSize.UNSUPPORTED.width,
                ScreenRecordCanvasSize.UNSUPPORTED.height,
            )
        val canvasWidth = canvasSize.width
        val canvasHeight = canvasSize.height

        val left = canvasWidth * leftRatio
        val top = canvasHeight * topRatio
        val right = canvasWidth * rightRatio
        val bottom = canvasHeight * bottomRatio

        val controller = facade.screenRecordLayoutController()
        // adjustMode is set to 0 on the layoutInfo as it stands after updateLayout. Doing it in
        // this order keeps updateLayout from replacing the value.
        controller.updateLayout(canvasWidth, canvasHeight, left, top, right, bottom)
        controller.layoutInfo = controller.layoutInfo.copy(
            adjustMode = 0,
        )

        KLog.i(
            TAG,
            "updateScreenRecordLayoutPreset " +
                "desc=$desc rect=($left,$top,$right,$bottom) view=${canvasWidth}x${canvasHeight}"
        )
        Toast.makeText(requireContext(), "录屏底图布局已切到: $desc", Toast.LENGTH_SHORT).show()
    }

    private fun refreshScreenRecordCanvas() {
        // The labels show the size the service reports, or the UNSUPPORTED size when the service
        // is absent.
        val canvasSize = Axis.getService(IPublicThunderApi::class.java)?.screenRecordCanvasConfig()
            ?: ScreenRecordCanvasConfig(
                ScreenRecordCanvasSize.UNSUPPORTED.width,
                ScreenRecordCanvasSize.UNSUPPORTED.height,
            )
        val height = canvasSize.height
        val width = canvasSize.width
        binding!!.U0.text = "当前固定画布: ${width}x${height}"
        binding!!.V0.text = "用于验证 MediaProjection 底图在固定 9:16 画布 ${width}x${height} 上的缩放、位置和旋转。"
    }

    private fun applyScreenRecordCanvasSize(width: Int, height: Int) {
        // A missing service counts as a failure. The size is stored only after it has been
        // accepted, so a rejected size is never restored on the next open.
        val applied = Axis.getService(IPublicThunderApi::class.java)?.setScreenRecordCanvasSize(width, height) ?: false
        if (!applied) {
            KLog.e(TAG, "invalid screen record canvas size=${width}x${height}")
            Toast.makeText(requireContext(), "固定画布设置失败，请检查 9:16 比例或引擎初始化状态", Toast.LENGTH_SHORT).show()
            return
        }

        CommonPref.getInstance()?.putInt(SP_SCREEN_RECORD_CANVAS_WIDTH, width)
        CommonPref.getInstance()?.putInt(SP_SCREEN_RECORD_CANVAS_HEIGHT, height)
        refreshScreenRecordCanvas()
        KLog.i(TAG, "applyScreenRecordCanvasSize size=${width}x${height}")
        Toast.makeText(requireContext(), "录屏固定画布已设置为 ${width}x${height}", Toast.LENGTH_SHORT).show()
    }

    /**
     * 应用固定画布背景色
     */
    private fun applyFixedCanvasBackground(color: Int, colorName: String) {
        // A missing service counts as not applied. The colour is not persisted here.
        val applied = Axis.getService(IPublicThunderApi::class.java)?.setScreenRecordCanvasBackground(color) ?: false
        val message = "固定画布背景已设置为$colorName"
        rotateAndShowCanvasResult(message, applied)
    }

    /**
     * 显示画布操作结果
     */
    private fun rotateAndShowCanvasResult(message: String, success: Boolean) {
        if (success) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(requireContext(), "固定画布背景设置失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 显示视频镜像
     */
    private fun showVideoMirror() {
        // effectBeforeNotify is set to false first. An existing mirror is dismissed, then a new
        // draggable view is built and linked both ways with the manager, set up, shown on the
        // activity, and the mirror is started. isShowing is set last.
        val act = requireActivity()
        val streamer = TextureFrameFacade.getInstance().videoFrameBridge
        KLog.i("VideoFrameBridge", "setEffectBeforeNotify: false")
        streamer.effectBeforeNotify = false
        if (mirrorManager.isShowing) {
            mirrorManager.dismiss()
        }
        if (mirrorManager.isShowing) {
            KLog.w("MirrorManager", "Video mirror is already showing")
        } else {
            KLog.i("MirrorManager", "Showing video mirror floating view")
            mirrorManager.thunderApi = Axis.getService(IThunderApi::class.java)
            val floatingView = DraggableFloatingView(act)
            mirrorManager.floatingView = floatingView
            floatingView.provider = mirrorManager
            floatingView.setup()
            mirrorManager.floatingView?.show(act)
            mirrorManager.startMirror()
            mirrorManager.isShowing = true
            KLog.i("MirrorManager", "Video mirror floating view shown")
        }
        KLog.i(TAG, "视频镜像悬浮窗已显示")
    }

    /**
     * These fields belong to the class, not to an instance. They keep the overlay id, toggle and
     * angle for the life of the process, which is how setupRotationControl restores them when the
     * panel is opened again.
     */
    companion object {
        private const val TAG = "DevTestDialogFragment"
        private const val SP_SCREEN_RECORD_CANVAS_WIDTH = "sp_screen_record_canvas_width"
        private const val SP_SCREEN_RECORD_CANVAS_HEIGHT = "sp_screen_record_canvas_height"

        var overlayImageId: String? = null
        var overlayEnabled: Boolean = false
        var rotation: Float = 0f
    }

    data class DebugVideoCandidate(
        val label: String,
        val path: String? = null,
        val uri: Uri? = null,
    )
}
