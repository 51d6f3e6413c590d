/*
 * Holds one selectable pay amount built from a PayProductInfo and a currency type, with UI flags
 * for checked, enabled and visible state. Both amount getters return 0 when no product info is
 * set.
 */
package unnamed;

import java.util.ArrayList;

public class PayAmount {
    public boolean checked;
    public int selectedIndex;
    public int currencyType;
    public String splitDetailId;
    public PayProductInfo payInfo;
    public boolean enabled;
    public boolean visible;

    public PayAmount(PayProductInfo payInfo, int currencyType) {
        // selectedIndex starts at -1 and visible at true, while checked and enabled keep Java's
        // false default.
        selectedIndex = -1;
        visible = true;
        this.payInfo = payInfo;
        this.currencyType = currencyType;
    }

    public final double getSrcAmount() {
        return payInfo != null ? payInfo.srcAmount : 0D;
    }

    public final double getDstAmount() {
        if (payInfo != null) {
            // dstAmount is scaled by a divisor chosen by currency type. For example, dstAmount
            // 1000 with a divisor of 100 gives 10.0.
            double div = CurrencyUtils.getDivisor(currencyType);
            return payInfo.dstAmount / div;
        }
        return 0D;
    }

    @Override
    public String toString() {
        return "PayAmount{" +
                "currencyType=" + currencyType +
                " isVisible=" + this.visible +
                ",giftbagsSize=" + ((payInfo != null && payInfo.giftbags != null) ? payInfo.giftbags.size() : 0) +
                ", currencyType=" + currencyType +
                ", splitDetailId=" + splitDetailId +
                ", srcAmount=" + (payInfo != null ? payInfo.srcAmount : 0d) +
                ", dstAmount=" + (payInfo != null ? payInfo.dstAmount : 0L) +
                ", actionId=" + (payInfo != null ? (Object) payInfo.actionId : (Object) 0) +
                '}';
    }

    /**
     * Leaves selectedIndex at 0 and visible false, unlike the other constructor.
     */
    public PayAmount() {}
}
