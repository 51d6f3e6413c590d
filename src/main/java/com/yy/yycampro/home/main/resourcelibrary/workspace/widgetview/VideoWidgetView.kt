/*
 * Shows a video resource on the workspace and keeps an external texture renderer in step with it,
 * keyed by the widget id as a string. Attaching content registers a local preview, then collects
 * two flows. The visibility flow binds or releases the player view and sets its volume. The render
 * flow sends alpha and geometry to the renderer, or removes the video. Start, size, position and
 * rotation changes resend the rectangle, and cleanup releases the player and detaches the preview
 * before the base cleanup.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.resourcelibrary.workspace.CustomVideoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.DisplayUtils
import unnamed.VideoPlayerControl

class VideoWidgetView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null
) : WidgetView(context, attrs) {

	companion object {
		const val UNSET_FLAG = 0
	}

	var customVideoView: CustomVideoView? = null

	/**
	 * 用户是否主动打开了声音
	 */
	var soundEnabled = false

	override fun onCustomContentAttached(view: View, item: ResourceItem) {
		// Only a video item paired with a CustomVideoView is handled; anything else gets no
		// preview and no flow collectors.
		if (item !is ResourceItem.VideoItem || view !is CustomVideoView) return // 确保是视频类型的 ResourceItem
		this.customVideoView = view
		KLog.i("VideoWidgetView", "onWidgetBound: widgetId=$widgetId, customVideoView: $customVideoView")
		val controler = TextureFrameFacade.getInstance().getVideoMaterialApi()
		this.updateSoundButton()
		// Every later update or removal must use this same widgetId string as the key.
		controler.attachLocalPreview(widgetId.toString(), VideoPlayerControl(view, view, this))

		scope.launch(Dispatchers.Main) {
			needVisibleFlow.collect { visible ->
				KLog.i("VideoWidgetView", "onWidgetBound: widgetId=$widgetId, collect needVisibleFlow: $visible")
				// 强制设置宿主可见性
				alpha = if (visible) 1f else 0f
				if (visible) {
					customVideoView?.bind(item.path, true)
					val playInfo = resourceItem?.playInfo
					// Volume is applied only when play info exists and is not DirectOnScreen;
					// return@collect skips only this emission, so collection goes on.
					if (
						playInfo == null
						|| ShowType.parse(playInfo.showType).contains(ShowType.DirectOnScreen)
					) return@collect
					customVideoView?.setVolume(if (soundEnabled) 1F else 0F)
				} else {
					customVideoView?.release()
				}
			}
		}
		scope.launch(Dispatchers.Main) {
			needRenderFlow.collect { visible ->
				KLog.i("VideoWidgetView", "onWidgetBound: widgetId=$widgetId, collect needRenderFlow: $visible")
				if (visible) {
					// Deferred to the view's message queue, so the rectangle is read after any
					// pending work on this thread.
					post {
						controler.updateVideoAlpha(widgetId.toString(), 1F)
						controler.updateVideoRect(
							widgetId.toString(),
							getItemX(item).toFloat(), getItemY(item).toFloat(),
							item.w.toFloat(), item.h.toFloat(),
							item.parentW, item.parentH,
							item.r.toFloat(), // 旋转角度
							this@VideoWidgetView.zOrder
						)
					}
				} else {
					// Hiding removes the video outright, so the next true emission must send alpha
					// and the rectangle again, which the posted block does.
					controler.updateVideoAlpha(widgetId.toString(), 0f)
					controler.removeVideo(widgetId.toString())
				}
			}
		}
	}

	override fun onStart() {
		// Deferred to the message queue rather than run during the start callback.
		this.post { updateVideoItem() }
	}

	override fun updateRenderStateByShowType() {
		super.updateRenderStateByShowType()
		updateSoundButton()
	}

	fun updateSoundButton() {
		val item = resourceItem ?: return
		val playInfo = item.playInfo ?: return
		val contains = ShowType.parse(playInfo.showType).contains(ShowType.DirectOnScreen)
		if (contains) {
			// 直接绘制的视频没有静音按钮
			this.videoSoundBtn?.let { this.removeView(it) }
			return
		}
		// 处理静音按钮
		if (videoSoundBtn == null) {
			videoSoundBtn = this.createIconView(
				if (soundEnabled) R.drawable.ic_sound_on_lg else R.drawable.ic_sound_off_lg
			).apply {
				layoutParams = FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE).apply {
					gravity = Gravity.BOTTOM or Gravity.START
					leftMargin = -ICON_MARGIN
					bottomMargin = leftMargin
				}
				val padding = DisplayUtils.dpToPxInt(4)
				setPadding(padding, padding, padding, padding)
				this.setOnClickListener {
					this@VideoWidgetView.post {
						// Flips the flag, icon and live volume together; the flag also sets volume
						// on the next visible emission.
						soundEnabled = !soundEnabled
						KLog.i("VideoWidgetView", "videoSoundButton onClick: $soundEnabled")
						this@apply.setImageResource(
							if (soundEnabled) R.drawable.ic_sound_on_lg else R.drawable.ic_sound_off_lg
						)
						customVideoView?.setVolume(if (soundEnabled) 1F else 0F)
					}
				}
				visibility = View.GONE
			}
		}
		// The parent check prevents adding a view that already has a parent, which Android rejects
		// with an exception.
		if (this.videoSoundBtn?.parent == null) videoSoundBtn?.let { this.addView(it) }
	}

	override fun onWidgetDestroy() {
		// Only the renderer entry is removed here; the player view is released in cleanup.
		TextureFrameFacade.getInstance().getVideoMaterialApi().removeVideo(widgetId.toString())
	}

	override fun onSizePositionChange() {
		updateVideoItem()
	}

	override fun onRotationChange() {
		updateVideoItem()
	}

	fun updateVideoItem() {
		// Items that are not videos are ignored.
		val item = resourceItem as? ResourceItem.VideoItem ?: return
		TextureFrameFacade.getInstance().getVideoMaterialApi().updateVideoRect(
			widgetId.toString(),
			getItemX(item).toFloat(), getItemY(item).toFloat(),
			item.w.toFloat(), item.h.toFloat(), item.parentW, item.parentH,
			item.r.toFloat(), this.zOrder
		)
	}

	override fun onSelectedChanged(isSelected: Boolean, isEditing: Boolean) {
		KLog.i("VideoWidgetView", "onSelectedStateChanged: widgetId=$widgetId, isSelected=$isSelected, isEditing=$isEditing")
	}

	override fun cleanup() {
		this.customVideoView?.release()
		// Passing null detaches the preview registered on attach, after the player has been
		// released.
		TextureFrameFacade.getInstance().getVideoMaterialApi()
			.attachLocalPreview(widgetId.toString(), null)
		this.customVideoView = null
		super.cleanup()
	}
}
