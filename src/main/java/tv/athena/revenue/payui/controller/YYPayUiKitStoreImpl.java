package tv.athena.revenue.payui.controller;

/**
 * Title: YYPayUiKitStoreImpl
 */
public class YYPayUiKitStoreImpl implements IYYPayUiKitStore {

}
