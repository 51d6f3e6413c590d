/*
 * Declares no members, so it provides no constants.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.timesevent;

public class PayTimesEventConstant {

}
