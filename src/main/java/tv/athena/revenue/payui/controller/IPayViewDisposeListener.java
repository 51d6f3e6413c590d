/*
 * Declares two callbacks, one while a view is disposing and one after it is disposed, each given a
 * deep flag.
 */
package tv.athena.revenue.payui.controller;

/**
 * Title: IPayViewDisposeListener
 */
public interface IPayViewDisposeListener {
    void onViewDisposing(boolean deep);
    void onViewDisposed(boolean deep);
}
