/*
 * Adds goods name and price to report params when the amount has pay info, and maps the config
 * flag to "1" or "2".
 */
package unnamed

object PayGoodsReportUtil {

    fun putGoodsInfo(params: HashMap<String, String>, amount: PayAmount?) {
        amount?.payInfo?.let { payInfo ->
            params["goods_name"] = payInfo.goodsName ?: ""
            params["prod_price"] = payInfo.price.toString()
        }
    }

    fun getConfigFlag(): String {
        val config = PayConfigHolder.config
        // Returns "1" only when a config exists with flag "1"; a null config or any other flag
        // gives "2".
        if (config != null && config.flag == "1") {
            return "1"
        }
        return "2"
    }

}
