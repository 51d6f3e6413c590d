/*
 * Implements the empty UV-event interface, holding a base content object plus a string key and
 * value as public fields.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uvevent;

import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoContent;

/**
 * 支付相关的UV事件统计
 */
public class PayUVEventStatisticApiImpl implements IPayUVEventStatisticApi {

    public BaseHiidoContent content;
    public String uvKey;
    public String uvValue;
}
