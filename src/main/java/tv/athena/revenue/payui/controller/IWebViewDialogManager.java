package tv.athena.revenue.payui.controller;

/**
 * Title: IWebViewDialogManager
 */
public interface IWebViewDialogManager {
}
