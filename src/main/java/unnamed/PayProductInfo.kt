/*
 * The product a pay request buys is the revenue SDK's product info.
 */
package unnamed

typealias PayProductInfo = com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
