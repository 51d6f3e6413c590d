/*
 * Declares methods to cancel all requests, to release the current pay controller with a cancel
 * flag, and to fetch that controller.
 */
package tv.athena.revenue.payui.controller;

/**
 * Title: IPayFlowDisposeApi
 */
public interface IPayFlowDisposeApi {
    void cancelAllRequest();

    void releasePayController(boolean cancel);

    IYYPayController getCurPayController();
}
