/*
 * Hands feedback commands that arrive in push messages (midsDispatchEvent) to the listener the
 * feedback module set.
 */
package com.yy.pushext;

public enum FeedbackHandleProxy {
    Instance;

    private volatile IFeedbackListener mListener;

    public void setFeedbackListener(IFeedbackListener listener) {
        mListener = listener;
    }

    public void handleMsg(String feedbackMsg) {
        IFeedbackListener listener = mListener;
        if (listener != null) {
            listener.onFeedbackMsg(feedbackMsg);
        }
    }
}
