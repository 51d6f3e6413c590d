/*
 * Keeps one process-wide run-code state string and mirrors it into the native layer: setting the
 * "on" key enables AuthJNI's anti-section switch, and any other value disables it. The constructor
 * and loadABTest both select the "on" key.
 */
package com.yy.udbauth.monitor;

import com.yy.udbauth.AuthJNI;

public class ABTestManager {

    public static final String KEY_RUNCODE_A= "RunCode_Off";
    public static final String KEY_RUNCODE_B= "RunCode_On";

    private static ABTestManager mIns;

    private String mState;


    static {
        // Created eagerly when the class loads, so the constructor's native call runs at that
        // moment.
        mIns = new ABTestManager();
    }

    public static ABTestManager getInstance() {
        return mIns;
    }

    private ABTestManager() {
        setRunCodeState(KEY_RUNCODE_B);
    }

    public String getState() {
        return mState;
    }

    public void init(String appKey, String channel, long uid) {

    }

    public void setRunCodeState(String state) {
        mState = state;
        // Only an exact match with KEY_RUNCODE_B enables the switch; KEY_RUNCODE_A or any other
        // string disables it.
        if (state.equals(KEY_RUNCODE_B)) {
            AuthJNI.setAntiSectionEnable(true);
        } else {
            AuthJNI.setAntiSectionEnable(false);
        }
    }

    public void loadABTest() {
        setRunCodeState(KEY_RUNCODE_B);
    }
}
