/*
 * Holds one public static, assignable reference to a ViewDisposeListenerRegisterImpl.
 */
package tv.athena.revenue.payui.controller;

/**
 * Title: ViewDisposeListenerRegisterProvider
 */
public class ViewDisposeListenerRegisterProvider {

    public static ViewDisposeListenerRegisterImpl registerImpl;

}
