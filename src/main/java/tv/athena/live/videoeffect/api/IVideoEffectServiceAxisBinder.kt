/*
 * Binds IVideoEffectService to VideoEffectServiceImpl; buildAxisPoint ignores its argument and
 * builds a new instance each call.
 */
package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.VideoEffectServiceImpl

import unnamed.AxisPointBuilder

class `IVideoEffectService$$AxisBinder` : AxisPointBuilder<IVideoEffectService> {

  override fun buildAxisPoint(klass: Class<IVideoEffectService>): IVideoEffectService {
    return VideoEffectServiceImpl()
  }

}
