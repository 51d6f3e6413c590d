/*
 * Starts one input of the kind given at construction. Under session.lock it rejects a released
 * session, a busy one or a mismatched source. It then derives a capture config from the frame
 * format, gets the shared camera, and registers a new run as the active input and current config
 * future. Outside the lock it installs a source factory and asks the backend to initialize a
 * session. ChainedCompletion then receives that outcome together with the run, source, future and
 * config.
 */
package com.yy.yycampro.video.sdk

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.video.api.VideoFailureReason
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import com.yy.yycampro.video.source.image.ImageVideoSource
import unnamed.CameraApi
import unnamed.CameraCaptureConfig
import unnamed.ChainedCompletion
import unnamed.CommonHelpers
import unnamed.FrameFormat
import unnamed.InvokeBiConsumer
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.VideoSourceOpener

/**
 * 按 [DefaultVideoCapabilitySession.SourceKind] 启动一路输入：登记 run，再按输入帧格式初始化源后端会话。
 */
internal class VideoSourceStarter(
  private val session: DefaultVideoCapabilitySession,
  private val sourceKind: DefaultVideoCapabilitySession.SourceKind,
) : VideoSourceOpener {
  override fun openSource(source: VideoSource, format: FrameFormat): CompletableFuture<*> {
    val kind = sourceKind
    val future = CompletableFuture<Any?>()
    val runRef = Ref.ObjectRef<DefaultVideoCapabilitySession.InputRun>()
    val configRef = Ref.ObjectRef<CameraCaptureConfig>()
    val cameraApi: CameraApi
    synchronized(session.lock) {
      if (session.released) {
        return DefaultVideoCapabilitySession.failedFuture(VideoFailureReason.RELEASED, "VideoFramework 已释放")
      }
      // Checks and registration share one locked block, so a second call sees activeInput already
      // set and is refused as BUSY.
      if (session.activeInput != null || session.isConfiguring()) {
        return DefaultVideoCapabilitySession.failedFuture(
          VideoFailureReason.BUSY,
          "请先等待当前输入或配置真实完成",
        )
      }
      if (!kind.matches(source)) {
        return DefaultVideoCapabilitySession.failedFuture(
          VideoFailureReason.UNSUPPORTED,
          "输入 spec 类型不匹配",
        )
      }
      val config = session.config
      // 旋转角先归一化到 [0, 360)
      val rotation = (format.rotationDegrees % 360 + 360) % 360
      // Size and fps come from the frame; mirroring is on if either the session config or the
      // frame asks for it.
      configRef.element = config.copy(
        width = format.width,
        height = format.height,
        fps = format.fps,
        mirror = config.mirror || format.mirrored,
        orientation = when (rotation) {
          // For example, -90 gives (-90 + 360) % 360 = 270, which maps to LANDSCAPE_UPSIDE_DOWN;
          // an angle such as 45 falls to PORTRAIT.
          90 -> CameraCaptureOrientation.LANDSCAPE
          180 -> CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN
          270 -> CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
          else -> CameraCaptureOrientation.PORTRAIT
        },
      )
      cameraApi = try {
        // If camera creation throws, nothing has been registered yet, so the session stays idle.
        session.getOrCreateCamera()
      } catch (e: Throwable) {
        return DefaultVideoCapabilitySession.failedFuture(
          VideoFailureReason.OPEN_FAILED,
          "输入服务创建失败：${e.message}",
        )
      }
      val run = com.yy.yycampro.video.sdk.InputRun(session.runIds.incrementAndGet(), kind, cameraApi)
      run.startFuture = future
      runRef.element = run
      session.activeInput = run
      session.configFuture = future
    }
    val started: CompletableFuture<*> = try {
      // USB inputs use the session's own source factory; every other kind opens its image source
      // with the session's context.
      if (kind == DefaultVideoCapabilitySession.SourceKind.USB) {
        cameraApi.setExternalVideoSourceFactory(session.getOrCreateSource())
      } else {
        cameraApi.setExternalVideoSourceFactory { spec -> ImageVideoSource(session.appContext, spec as VideoSource.ImageSource) }
      }
      (runRef.element.camera as? VideoSessionController)?.initializeVideoSessionAsync(
        session.appContext,
        configRef.element,
      ) ?: DefaultVideoCapabilitySession.failedFuture(
        VideoFailureReason.UNSUPPORTED,
        "源后端未提供真实会话配置协议",
      )
    } catch (e: Throwable) {
      CommonHelpers.failedFuture(e)
    }
    val completion = ChainedCompletion(session, runRef, source, future, configRef)
    // A future that has already settled is handled on this thread; otherwise the callback runs
    // asynchronously.
    if (started.isDone) {
      started.whenComplete(InvokeBiConsumer(completion, 0))
    } else {
      started.whenCompleteAsync(InvokeBiConsumer(completion, 1))
    }
    // A start that has already failed reaches the caller as a failed future; otherwise the
    // returned future holds the run at once and the real start outcome is carried by
    // run.startFuture.
    return if (started.isCompletedExceptionally) {
      started.thenApply { runRef.element }
    } else {
      CompletableFuture.completedFuture(runRef.element)
    }
  }
}
