/*
 * Declares the start, stop and release operations of an HDMI live service, with an empty companion
 * object.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

interface IHdmiLiveService {
    fun start()
    fun stop()
    fun release()

    companion object{

    }
}
