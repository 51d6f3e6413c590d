package tv.athena.revenue.payui.controller;

/**
 * Title: IYYPayUiKitStore
 */
public interface IYYPayUiKitStore {
}
