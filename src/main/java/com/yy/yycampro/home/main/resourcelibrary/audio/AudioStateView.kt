/*
 * Stacks three centred children in one frame: an icon, a spinning loading image and a progress
 * ring. setAudioState shows the child that matches the state, and setProgress reveals the ring
 * with clamped values. The loading animation is stopped on every state change and on detach, so no
 * view keeps spinning while it is hidden or off-screen.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.yy.yycampro.home.R

// 自定义控件（支持环形进度条和状态切换）
class AudioStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The icon and the loading image fill the frame, while the ring keeps its own measured size.
     */
    private val iconView: ImageView = ImageView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.ic_audio_mark) // 初始未下载状态
    }
    private val loadingView: AudioLoadingView = AudioLoadingView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        visibility = View.GONE
        setLoadingImage(R.drawable.ic_audio_loading_sun)
    }
    /**
     * WRAP_CONTENT lets the ring use its default 18dp measured size.
     */
    val progressView: AudioProgressView = AudioProgressView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        visibility = View.GONE
        setMax(1f)
        setProgress(0f)
    }

    private var state: AudioState = AudioState.NOT_DOWNLOADED

    init {
        addView(iconView)
        addView(loadingView)
        addView(progressView)
        // Applies the initial NOT_DOWNLOADED state, so only the icon is visible at first.
        setAudioState(state) // 设置初始状态
    }

    fun setAudioState(newState: AudioState) {
        state = newState
        when (state) {
            // Both of these states look identical: the icon is shown and the ring is reset to 0 of
            // 1.
            AudioState.NOT_DOWNLOADED, AudioState.DOWNLOADED -> {
                iconView.apply {
                    visibility = VISIBLE
                    setImageResource(R.drawable.ic_audio_mark)
                }
                loadingView.apply {
                    stopAnimation()
                    visibility = GONE
                }
                progressView.apply {
                    visibility = GONE
                    setMax(1f) // 默认设置为 1
                    setProgress(0f)
                }
            }

            AudioState.DOWNLOADING -> {
                iconView.visibility = GONE
                loadingView.apply {
                    // The animation is stopped before it is restarted, so each entry into
                    // DOWNLOADING begins with a fresh start call.
                    stopAnimation()
                    visibility = VISIBLE
                    setLoadingImage(R.drawable.ic_audio_loading_sun)
                    startAnimation()
                }
                progressView.apply {
                    visibility = GONE
                    setMax(1f) // 默认设置为 1
                    setProgress(0f)
                }
            }

            // The ring keeps its last max and progress, so the ring resumes from the value
            // previously set.
            AudioState.PLAYING -> {
                loadingView.stopAnimation()
                loadingView.visibility = GONE
                iconView.visibility = GONE
                progressView.visibility = VISIBLE
            }
        }
    }

    /**
     * Makes the ring visible in any state but does not hide the icon or the loading view. Max is
     * raised to at least 1, and progress is clamped into 0..max. For example, max 0 becomes 1, so
     * progress 1.5 becomes 1 (a full ring) and -0.2 becomes 0.
     */
    fun setProgress(progress: Float, max: Float) {
        progressView.apply {
            visibility = VISIBLE
            val safeMax = max.coerceAtLeast(1f) // 确保 max > 0
            setMax(safeMax)
            setProgress(progress.coerceIn(0f, safeMax))
        }
    }

    /**
     * Stops the loading animation when the view leaves the window, even in the DOWNLOADING state.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingView.stopAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (state == AudioState.DOWNLOADING) {
            loadingView.stopAnimation()
            loadingView.startAnimation()
        }
    }
}
