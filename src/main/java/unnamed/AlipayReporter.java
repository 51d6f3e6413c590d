/*
 * Wraps two Alipay remote service objects, BugTrackMessageService and DataReportService, both
 * obtained in the constructor from one rpc object built on the context.
 */
package unnamed;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public class AlipayReporter implements AlipayListener {
    public static AlipayReporter instance;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService dataReportService = null;
    public static DataReportResult lastReportResult;

    public AlipayReporter(Context context, String url_base) {
        // The same aa object, after url_base is passed to its a method, is handed to both service
        // lookups.
        aa rpcConfig = new aa();
        rpcConfig.a(url_base);
        com.alipay.android.phone.mrpc.core.h rpcService = new com.alipay.android.phone.mrpc.core.h(context);
        bugTrackService = rpcService.a(BugTrackMessageService.class, rpcConfig);
        dataReportService = rpcService.a(DataReportService.class, rpcConfig);
    }
}
