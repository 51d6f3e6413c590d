/*
 * Stand-in for the payment SDK's gift-bag campaign info; nothing reads its fields here.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

class GiftBagsInfo
