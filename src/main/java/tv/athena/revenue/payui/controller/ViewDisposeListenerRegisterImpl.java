/*
 * Implements IViewDisposeListenerRegister, which declares no methods, so this class is empty.
 */
package tv.athena.revenue.payui.controller;

public class ViewDisposeListenerRegisterImpl implements IViewDisposeListenerRegister {

}
