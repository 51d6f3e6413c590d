/*
 * Configures effect seek bars in two steps: setupSeekBar sets the range and listener once, and
 * bindSeekBarValue later sets the starting progress from an effect item.
 */
package unnamed

import tv.athena.live.beauty.component.common.widget.EffectSeekBar

/**
 * SeekBar 配置工具
 *
 * 职责：
 * 1. 设置 SeekBar 的基础参数（范围、初始进度、回调）
 * 2. 根据特效配置设置 SeekBar 的初始进度
 */
internal object SeekBarUtils {

  /**
   * 配置 SeekBar 的基础属性与回调
   *
   * @param onProgressChanged 进度变化回调，参数为当前 SeekBar 进度值
   * @param onUserInteract 用户交互回调（如手动拖动）
   */
  fun setupSeekBar(
    mSeekBar: EffectSeekBar,
    onProgressChanged: (Int) -> Unit,
    onUserInteract: () -> Unit
  ) {
    mSeekBar.setCallBackShowTips(null)

    // Each setupSeekBar call captures its own flag, so onUserInteract fires once, on the first
    // user-driven change after setup.
    var interacted = false
    mSeekBar.setProgressValue(50, false)
    mSeekBar.setRange(100, 0)
    mSeekBar.setProgressChangeListener(object : EffectSeekBar.OnSeekBarProgressChangeListener {
      override fun onInteractEnd() {}
      override fun onInteractStart() {}
      override fun onProgressChanged(progress: Int, fromUser: Boolean) {
        // Programmatic progress changes, such as those made by bindSeekBarValue, are ignored here
        // and reach neither callback.
        if (fromUser) {
          if (!interacted) {
            interacted = true
            onUserInteract()
          }
          onProgressChanged(progress)
        }
      }
    })
  }

  /**
   * 根据特效配置设置 SeekBar 的初始进度
   */
  fun bindSeekBarValue(
    mSeekBar: EffectSeekBar,
    effectItem: EditEffectItem
  ) {
    if (effectItem.isBeauty()) {
      val paramName = effectItem.paramName

      // For specific beauty params, read from defaultValue
      val isTipNeedShow = paramName == "ComplexionBalance" || paramName == "Opacity" || paramName == "alpha"
      // Only these three parameters take their start from defaultValue; toInt truncates, so a
      // defaultValue of 0.375 becomes 37.
      if (isTipNeedShow) {
        // 0.5 --> 50
        effectItem.defaultValue?.let {
          mSeekBar.setProgressValue((it * 100).toInt(), true)
        } ?: run { mSeekBar.setProgressValue(50, false) }
      } else {
        mSeekBar.setProgressValue(50, false)
      }

    } else {
      // Non-beauty items always start at 50, and mixed-config items differ only in passing true.
      if (effectItem.isMixedConfig()) {
        mSeekBar.setProgressValue(50, true)
      } else {
        mSeekBar.setProgressValue(50, false)
      }
    }
  }

}
