/*
 * Declares a getter and setter for GiftBagsInfo, plus a method that attaches campaign content to a
 * ViewGroup in an Activity.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.yy.mobile.framework.revenuesdk.payapi.bean.GiftBagsInfo;

public interface IPayCampaignManager {
    void setGiftBagsInfo(GiftBagsInfo giftBagsInfo);

    GiftBagsInfo getGiftBagsInfo();

    void attachCampaign(ViewGroup container, Activity activity);

    /**
     * Both nested dialog callback interfaces declare no methods.
     */
    interface IPayGiftDialogCallback {

    }

    interface IPayConfirmDialogCallback {

    }
}
