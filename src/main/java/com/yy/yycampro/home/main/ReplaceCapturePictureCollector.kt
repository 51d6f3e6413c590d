/*
 * Acts only on true values: if the capture replacement feature is enabled, it waits 2 seconds and
 * then applies the replacement image.
 */
package com.yy.yycampro.home.main

import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppContextHolder

object ReplaceCapturePictureCollector : FlowCollector<Boolean> {
            override suspend fun emit(value: Boolean) {
                if (!value) return
                if (!CaptureReplaceImageHelper.isCaptureReplaceEnabled()) return
                // The enabled check runs again after the delay, so the image is not applied if the
                // feature is turned off during the wait.
                delay(2_000L)
                if (!CaptureReplaceImageHelper.isCaptureReplaceEnabled()) return
                CaptureReplaceImageHelper.applyCaptureReplaceImage(AppContextHolder.getAppContext(), true)
            }
        }
