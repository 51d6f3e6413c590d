/*
 * Stand-in for the payment SDK's common fields of a pay-flow analytics record.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido

open class BaseHiidoPayFlowContent : BaseHiidoContent()
