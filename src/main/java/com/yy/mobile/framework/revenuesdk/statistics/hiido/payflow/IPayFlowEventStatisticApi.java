package com.yy.mobile.framework.revenuesdk.statistics.hiido.payflow;

/**
 * 充值流程事件统计
 */
public interface IPayFlowEventStatisticApi {

}
