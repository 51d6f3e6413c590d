/*
 * Sends every beautyReady emission to ReplaceCapturePictureCollector; the call stays suspended for
 * as long as the flow is collected.
 */
package com.yy.yycampro.home.main

class ResumeReplaceCapturePicture(private val model: HomeViewModel) {
    // 每次 beautyReady 后延迟 2s 重新下发替换图。
    // 边沿值为 true 才应用，false 不复位美颜。
    internal suspend fun resumeReplaceCapturePicture() {
        model.beautyReady.collect(ReplaceCapturePictureCollector)
    }
}
