package tv.athena.revenue.payui.controller;

/**
 * Title: IViewDisposeListenerRegister
 */
public interface IViewDisposeListenerRegister {

}
