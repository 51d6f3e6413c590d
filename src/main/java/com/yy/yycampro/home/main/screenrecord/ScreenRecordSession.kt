/*
 * What TextureFrameFacade.openScreenRecordSession hands a screen-record producer: the shared
 * composer and the registration that keeps the producer attached until it is released.
 */
package com.yy.yycampro.home.main.screenrecord

import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer

class ScreenRecordSession(
    val composer: ScreenRecordFixedCanvasComposer,
    val registration: ProducerStopCoordinator.Registration,
)
