package com.yy.mobile.framework.revenuesdk.statistics.hiido.uvevent;

/**
 * 支付相关的UV事件统计
 */
public interface IPayUVEventStatisticApi {

}
