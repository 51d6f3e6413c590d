package tv.athena.revenue.payui.constant;

/**
 * Title: PayBannerType
 */
public class PayBannerType {

}
