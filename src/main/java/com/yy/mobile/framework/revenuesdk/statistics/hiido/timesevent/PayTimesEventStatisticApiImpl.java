/*
 * Implements the empty times-event interface with only three public fields: proxy, content and
 * timestamp.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.timesevent;

import com.yy.mobile.framework.revenuesdk.payapi.IHiidoProxyApi;

public class PayTimesEventStatisticApiImpl implements IPayTimesEventStatisticApi {

    public IHiidoProxyApi hiidoProxy;
    public PayTimesEventContent content;
    public long timestamp;
}
