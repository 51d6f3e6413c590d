package tv.athena.revenue.payui.controller;

/**
 * Title: IPayStateView
 */
public interface IPayStateView {
}
