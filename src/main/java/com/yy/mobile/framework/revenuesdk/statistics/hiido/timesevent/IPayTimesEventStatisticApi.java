/*
 * Empty interface implemented by the times-event statistic class.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.timesevent;

public interface IPayTimesEventStatisticApi {
}
