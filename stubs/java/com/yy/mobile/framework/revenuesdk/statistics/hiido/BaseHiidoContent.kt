/*
 * Stand-in for the payment SDK's common analytics fields.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido

open class BaseHiidoContent : AbstractHiidoContent()
