/*
 * Declares an empty interface with no methods.
 */
package tv.athena.revenue.payui.controller;

public interface IThirdPartPayCallback {

}
