package com.yy.mobile.framework.revenuesdk.statistics.hiido.uievent;

/**
 * 支付相关的UI事件统计
 */
public interface IPayUIEventStatisticApi {
}
