/*
 * Writes a product's name and price into string maps under goods_name and prod_price, and maps the
 * global pay setting to a pay type string.
 */
package tv.athena.revenue.payui.utils

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.utils.PaySettingInfoHolder

import java.util.HashMap

import tv.athena.revenue.payui.model.PayAmount

object PayUtil
{
    fun putProductInfo(content: HashMap<String, String>, productInfo: ProductInfo)
    {
        // A null name is stored as an empty string; the price is stored in its toString form.
        content["goods_name"] = productInfo.name ?: ""
        content["prod_price"] = productInfo.price.toString()
    }

    fun putPayAmountInfo(content: HashMap<String, String>, payAmount: PayAmount?)
    {
        // Does nothing when payAmount or its productInfo is null, and existing keys are left as
        // they are.
        payAmount?.productInfo?.apply {
            content["goods_name"] = name ?: ""
            content["prod_price"] = price.toString()
        }
    }

    fun getPayType(): String
    {
        val setting = PaySettingInfoHolder.paysSettingInfo
        // Only payType "1" returns "1"; null settings or any other value give "2".
        return if (setting?.payType == "1") "1" else "2"
    }
}
