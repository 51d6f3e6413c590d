/*
 * Holds a public constant array of two base web addresses.
 */
package tv.athena.revenue.payui.constant;

/**
 * Title: PayConstant
 */
public class PayConstant {

    public static final String[] baseUrls = new String[]{
            "https://web.paysite-one.example",
            "https://web.paysite-two.example"
    };
}
