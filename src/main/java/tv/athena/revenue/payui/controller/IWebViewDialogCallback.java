/*
 * Declares one callback that receives a web result as an action string.
 */
package tv.athena.revenue.payui.controller;

public interface IWebViewDialogCallback {
    public void onWebResult(String action);

}
