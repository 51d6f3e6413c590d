/*
 * Implements IPublicThunderApi by forwarding screen-record canvas settings to the
 * TextureFrameFacade singleton and capture-replace video settings to the IThunderApi service.
 * Facade failures raised as IllegalStateException are turned into a false return instead of
 * propagating, so callers learn only success or failure. Background changes go through
 * ensureScreenRecordComposer before acting.
 */
package com.yy.yycampro.home.impl.thunder

import android.graphics.Bitmap
import com.pelmezo.livesdk.ThunderCaptureReplaceVideoConfig
import com.yy.yycampro.baselib.api.thunder.IPublicThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import tv.athena.annotation.ServiceRegister
import unnamed.ScreenRecordCanvasConfig
import unnamed.ServiceLocator

@ServiceRegister(serviceInterface = IPublicThunderApi::class)
class PublicThunderApiImpl : IPublicThunderApi {
    override fun clearScreenRecordFixedCanvasBackground(): Boolean {
        return try {
            TextureFrameFacade.getInstance().ensureScreenRecordComposer().clearBackground()
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Falls back to the PORTRAIT canvas size whenever the facade is not ready. For example, if
     * checkNotDestroyed throws, the caller gets PORTRAIT's width and height rather than an error.
     */
    override fun getScreenRecordFixedCanvasSize(): ScreenRecordCanvasConfig {
        val size = try {
            val facade = TextureFrameFacade.getInstance()
            facade.checkNotDestroyed()
            facade.canvasSize
        } catch (e: IllegalStateException) {
            null
        }
        return size?.let { ScreenRecordCanvasConfig(it.width, it.height) }
            ?: ScreenRecordCanvasConfig(CanvasSize.PORTRAIT.width, CanvasSize.PORTRAIT.height)
    }

    override fun setCaptureReplaceVideo(path: String?): Int {
        // A null path builds the same config as a non-null one, with path left null and playMode
        // 1.
        if (path == null) {
            val config = ThunderCaptureReplaceVideoConfig()
            config.path = null
            config.playMode = 1
            // A result of -1 means no IThunderApi service was found; otherwise the service's own
            // return code is passed back.
            return ServiceLocator.lookup.getService(IThunderApi::class.java)
                ?.setCaptureReplaceVideo(config)
                ?: -1
        }

        val config = ThunderCaptureReplaceVideoConfig()
        config.path = path
        config.playMode = 1
        return ServiceLocator.lookup.getService(IThunderApi::class.java)
            ?.setCaptureReplaceVideo(config)
            ?: -1
    }

    override fun setScreenRecordFixedCanvasBackgroundBitmap(bitmap: Bitmap?): Boolean {
        return try {
            TextureFrameFacade.getInstance().ensureScreenRecordComposer().setBackgroundBitmap(bitmap)
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    override fun setScreenRecordFixedCanvasBackgroundColor(color: Int): Boolean {
        return try {
            TextureFrameFacade.getInstance().ensureScreenRecordComposer().setBackgroundColor(color)
            true
        } catch (e: IllegalStateException) {
            false
        }
    }

    /**
     * Unlike the background setters, this also catches IllegalArgumentException, so any argument
     * rejection by the facade yields false too.
     */
    override fun setScreenRecordFixedCanvasSize(width: Int, height: Int): Boolean {
        return try {
            TextureFrameFacade.getInstance().setScreenRecordCanvasSize(width, height)
            true
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: IllegalStateException) {
            false
        }
    }
}
