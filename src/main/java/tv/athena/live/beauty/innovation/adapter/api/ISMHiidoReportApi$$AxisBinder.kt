/*
 * Binds ISMHiidoReportApi: buildAxisPoint returns a fresh SMHiidoReportAdapter on every call,
 * never null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.SMHiidoReportAdapter
import unnamed.AxisPointBuilder

class `ISMHiidoReportApi$$AxisBinder`: AxisPointBuilder<ISMHiidoReportApi> {
    override fun buildAxisPoint(c: Class<ISMHiidoReportApi>): ISMHiidoReportApi? {
        return SMHiidoReportAdapter()
    }
}
