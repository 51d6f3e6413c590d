/*
 * Declares an empty public class with no fields or methods.
 */
package tv.athena.revenue.payui.constant;

public class PayStepConstant {

}
