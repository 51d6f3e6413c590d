/*
 * Callback interface with one method that receives a feedback message string.
 */
package com.yy.pushext;

public interface IFeedbackListener {
    void onFeedbackMsg(String feedbackMsg);
}
