/*
 * Stand-in for the payment SDK's banner config entry; the pay views hand its banner on a click.
 */
package com.yy.mobile.framework.revenuesdk.payapi.bean

class BannerConfigItem {
    class BannerInfo
}
