/*
 * Stand-in for the payment SDK's base of an analytics record.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido

abstract class AbstractHiidoContent
