package tv.athena.revenue.payui.controller;

/**
 * Title: YYPayUiKitStore
 */
public class YYPayUiKitStore {

}
