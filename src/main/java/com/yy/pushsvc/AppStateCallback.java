/*
 * Tells the push SDK whether the app is in the background (PushMgr.setActvityStateListener).
 */
package com.yy.pushsvc;

public interface AppStateCallback {
    boolean isOnBackgroup();
}
