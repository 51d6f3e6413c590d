/*
 * Declares an empty singleton object with no members in the pay package.
 */
package com.yy.yycampro.baselib.utils.pay

object PaySdkErrorCode
