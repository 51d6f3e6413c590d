/*
 * Holds three public fields with no behaviour: a pay-flow content object, an IHiidoProxyApi proxy
 * and a long timestamp.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.payflow;

import com.yy.mobile.framework.revenuesdk.payapi.IHiidoProxyApi;
import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoPayFlowContent;

/**
 * 充值流程事件统计
 */
public class PayFlowEventStatisticApiImpl implements IPayFlowEventStatisticApi {

    public BaseHiidoPayFlowContent content;
    public IHiidoProxyApi hiidoProxy;
    public long timestamp;

}
