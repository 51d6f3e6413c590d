/*
 * Declares two callbacks, one for when a fun test starts and one for when it finishes.
 */
package tv.athena.revenue.payui.controller;

public interface IFunTestListener {

    void onFunTestStarted();

    void onFunTestFinished();
}
