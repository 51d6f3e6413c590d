/*
 * Stand-in for the payment SDK's analytics record of a pay-times event; nothing reads its fields.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.timesevent

import com.yy.mobile.framework.revenuesdk.statistics.hiido.AbstractHiidoContent

class PayTimesEventContent : AbstractHiidoContent()
