/*
 * Adapts EffectSeekBar's three-callback listener to two lambdas, replacing any listener set
 * earlier, since the bar holds only one.
 */
package tv.athena.live.beauty.component.beauty.utils

import tv.athena.live.beauty.component.common.widget.EffectSeekBar

/**
 * 用户拖动时回调进度，松手时回调结束；代码设置的进度不回调
 */
fun EffectSeekBar.bindSeekBarTouch(onProgress: (Int) -> Unit, onStop: () -> Unit) {
    setProgressChangeListener(object : EffectSeekBar.OnSeekBarProgressChangeListener {
        override fun onInteractStart() {}

        override fun onInteractEnd() = onStop()

        override fun onProgressChanged(progress: Int, fromUser: Boolean) {
            // Moves reported by setProgressValue(.., true) arrive with fromUser false, so they are
            // dropped here.
            if (fromUser) onProgress(progress)
        }
    })
}
