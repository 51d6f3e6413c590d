/*
 * Declares the beauty manager contract: clearing beauty state, initializing and re-targeting the
 * beauty service for a possibly null uid, showing the panel, and exposing service objects that
 * callers must null-check.
 */
package com.yy.yycampro.home.main.beauty

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import tv.athena.live.beauty.api.ILiveBeautyService
import unnamed.BeautyTestServiceV2
import unnamed.PanelShowParams

/**
 * Keeps the interface from being removed or renamed by code shrinking, so it can still be found at
 * runtime.
 */
@Keep
interface IBeautyManager {
    
    fun clearBeauty(isQRScan: Boolean)

    fun initBeautyService(uid: Long?, context: Context, useLocalUserConfig: Boolean)

    fun updateUid(uid: Long?)

    fun showBeautyPanel(panelShowParams: PanelShowParams)

    fun updateLastExpose(lastExpose: Float)

    fun noticeBizGuideFinish(fm: FragmentManager, scope: LifecycleCoroutineScope)

    val beautyService: ILiveBeautyService?

    fun getBeautyTestServiceV2(): BeautyTestServiceV2?

}
