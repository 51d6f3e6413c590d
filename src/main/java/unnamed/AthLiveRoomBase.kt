/*
 * Base live room whose engine is built once, during construction, by createEngine.
 */
package unnamed

import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.room.api.IEngine

abstract class AthLiveRoomBase: IAthLiveRoom {
    val engine: IEngine = createEngine();
    abstract fun createEngine(): LiveEngine;
}
