/*
 * Implements the empty UI-event interface and carries just one public BaseHiidoContent field.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uievent;

import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoContent;

/**
 * 支付相关的UI事件统计
 */
public class PayUIEventStatisticApiImpl implements IPayUIEventStatisticApi{

    public BaseHiidoContent content;
}
