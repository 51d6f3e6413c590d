/*
 * Supplies the BeautyTestService implementation when the Axis lookup asks for that interface (the
 * beauty session injects into it, the beauty_test deep link starts its renders).
 */
package unnamed

import tv.athena.live.beauty.tool.impl.BeautyTestServiceV2Impl

class `BeautyTestService$$AxisBinder` : AxisPointBuilder<BeautyTestService> {
    override fun buildAxisPoint(c: Class<BeautyTestService>): BeautyTestService {
        return BeautyTestServiceV2Impl()
    }
}
