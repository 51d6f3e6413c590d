/*
 * Static helpers for the revenue payment flow. They build a pay amount from a price in yuan and a
 * currency type, look up the app pay service for a service and platform pair, and parse JSON text
 * into a map. createPayAmount fills a product info with a blank id and description and logs every
 * input and ratio it used.
 */
package unnamed;

import com.google.gson.Gson;
import com.yy.mobile.framework.revenuesdk.IRevenue;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;

import java.util.HashMap;
import java.util.Map;

import tv.athena.revenue.RevenueManager;

public class RevenueUtils {
    private static final String TAG = "CommonUtils";

    /**
     * 按输入金额（元）和币种创建支付金额实体类
     *
     * @param inputOnYuan 输入金额（元）
     * @return PayAmount
     */
    public static PayAmount createPayAmount(int inputOnYuan, int currencyType) {
        int currencyToRmbRatio = CurrencyConverter.getCurrencyToRmbRatio(currencyType); // 币种到人民币的比例
        // The int cast truncates the value ratio toward zero, so a fractional ratio such as 0.5
        // becomes 0 and makes the RMB price 0.
        int currencyValueRatio = (int) CurrencyConverter.getCurrencyValueRatio(currencyType); // 币种价值的比例

        PayProductInfo productInfo = new PayProductInfo();
        productInfo.productType = 0;
        productInfo.productDesc = "";
        productInfo.productId = "";
        productInfo.priceInYuan = inputOnYuan;
        // Example: an input of 10 with ratios 2 and 3 gives 60. The product is computed in int, so
        // it wraps for very large inputs.
        productInfo.priceInRmb = inputOnYuan * currencyToRmbRatio * currencyValueRatio;
        PayAmount mPayAmount = new PayAmount(productInfo, currencyType);

        StringBuilder buffer = new StringBuilder();
        buffer.append("createCustomPayAmountByYuan")
                .append(" inputOnYuan:")
                .append(inputOnYuan)
                .append(" currencyType:")
                .append(currencyType)
                .append(" currencyToRmbRatio:")
                .append(currencyToRmbRatio)
                .append(" currencyValueRatio: ")
                .append(currencyValueRatio)
                .append(" productInfo:")
                .append(productInfo);
        Logger.info(TAG, buffer.toString());
        return mPayAmount;
    }

    public static IAppPayService getAppPayService(int revenueSvcType, int revenuePlatformType) {
        IRevenue revenue = RevenueManager.instance().getRevenue(revenueSvcType, revenuePlatformType);
        // Returns null, and logs a warning, when no revenue instance is registered for this
        // service and platform pair, so callers must check the result.
        if (revenue == null) {
            Logger.warn(TAG, "getAppPayService null iRevenue");
            return null;
        }

        return revenue.getAppPayService();
    }

    public static Map parseMap(String value) {
        // A null input gives a new empty mutable map instead of null.
        if (value == null) {
            return new HashMap<>();
        }
        // Gson returns null for empty JSON text, so this path can still return null.
        return (Map) new Gson().fromJson(value, new MapTypeToken().getType());
    }
}
