/*
 * Callback contract that receives the things identified in a frame.
 */
package tv.athena.live.videoeffect.api.identifier.things

import unnamed.ThingInfo

interface ThingsIdentifierListener {

    /**
     * 识别物体回调
     */
    fun onIdentifyThings(thingsInfoList: List<ThingInfo>)
}
