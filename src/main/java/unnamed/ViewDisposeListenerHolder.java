/*
 * Keeps pay dialog listeners in lists keyed by pay flow type id, and notifies or clears them when
 * pay flow views are released. register and unregister find the holder through the UI kit for an
 * app id and user channel, then add to or remove from the existing list for the type; they never
 * create a list. The notify methods walk the wallet, dialog and web lists. release clears the
 * wallet and dialog lists and, unless the release is inner, finishes every live activity in the
 * shared static list and empties it.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.YYPayUIKit;

public class ViewDisposeListenerHolder {

    /**
     * Static, so one list is shared by every holder and every app id; release(false) finishes
     * these activities and clears the list.
     */
    public static final ArrayList<Activity> activeActivities = new ArrayList<>();
    // Listeners keyed by pay flow type id.
    public HashMap<String, List<PayDialogListener>> listenersByType;
    /**
     * In this class, appId and userChannel appear only in release's log messages.
     */
    public int appId;
    public int userChannel;

    public static void register(
            int appId, int userChannel, PayFlowType payFlowType, PayDialogListener payDialogListener) {
        YYPayUIKit payUIKit = YYPayUIKit.getUIKit(appId, userChannel);
        if (payUIKit == null) {
            Logger4.error("ViewDisposeListenerHolder", "register error payUIKit null");
            return;
        }
        ViewDisposeListenerHolder viewDisposeListenerHolder = payUIKit.getViewDisposeListenerHolder();
        if (viewDisposeListenerHolder == null) {
            Logger4.error("ViewDisposeListenerHolder", "register error viewDisposeListenerHolder null");
            return;
        }
        HashMap<String, List<PayDialogListener>> listenerHashMap = viewDisposeListenerHolder.listenersByType;
        if (payFlowType != null) {
            // When the map has no list for this type id, the listener is not stored, though the
            // info log below still runs.
            List<PayDialogListener> list = listenerHashMap.get(payFlowType.getTypeId());
            if (list != null) {
                list.add(payDialogListener);
            }
            Logger4.info(
                    "ViewDisposeListenerHolder",
                    "register listener:" + payDialogListener + " map:" + listenerHashMap);
        } else {
            Logger4.error(
                    "ViewDisposeListenerHolder",
                    "register error payFlowType:" + payFlowType + " listener:" + payDialogListener);
        }
    }

    public static void unregister(
            int appId, int userChannel, PayFlowType payFlowType, PayDialogListener payDialogListener) {
        YYPayUIKit payUIKit = YYPayUIKit.getUIKit(appId, userChannel);
        if (payUIKit == null) {
            Logger4.error("ViewDisposeListenerHolder", "unregister error payUIKit null");
            return;
        }
        ViewDisposeListenerHolder viewDisposeListenerHolder = payUIKit.getViewDisposeListenerHolder();
        if (viewDisposeListenerHolder == null) {
            Logger4.error("ViewDisposeListenerHolder", "unregister error viewDisposeListenerHolder null");
            return;
        }
        HashMap<String, List<PayDialogListener>> listenerHashMap = viewDisposeListenerHolder.listenersByType;
        if (payFlowType != null) {
            List<PayDialogListener> list = listenerHashMap.get(payFlowType.getTypeId());
            // List.remove drops only the first equal entry, so a listener registered twice stays
            // once after a single unregister.
            if (list != null) {
                list.remove(payDialogListener);
            }
            Logger4.info(
                    "ViewDisposeListenerHolder",
                    "unregister listener:" + payDialogListener + " map:" + listenerHashMap);
        } else {
            Logger4.error(
                    "ViewDisposeListenerHolder",
                    "unregister error payFlowType:" + payFlowType + " listener:" + payDialogListener);
        }
    }

    /**
     * Notifies in a fixed order: wallet listeners, then dialog listeners, then web listeners,
     * which receive both callbacks, all with innerRelease false.
     */
    public final void releaseAllPayFlowViews() {
        Logger4.info("ViewDisposeListenerHolder", "notifyReleaseAllPayFlowView map:" + this.listenersByType + " innerRelease:false");
        releaseWalletPayFlowViews(false);
        releaseDialogPayFlowViews(false);
        LogUtil.appendAndLog(new StringBuilder("notifyReleaseWebPayFlowView map:").append(this.listenersByType),
                " innerRelease:false", "ViewDisposeListenerHolder");
        // Requires a list under the web pay flow id; iterating over a missing entry would throw.
        for (PayDialogListener payDialogListener : this.listenersByType.get(PayFlowType.WEB_PAY_FLOW.getTypeId())) {
            payDialogListener.onPayFlowViewRelease(false);
            payDialogListener.onWalletFlowRelease(false);
        }
    }

    public final void releaseDialogPayFlowViews(boolean innerRelease) {
        Logger4.info(
                "ViewDisposeListenerHolder",
                "notifyReleaseDialogPayFlowView map:" + this.listenersByType + " innerRelease:" + innerRelease);
        // Dialog listeners receive only onPayFlowViewRelease, never the wallet callback.
        for (PayDialogListener payDialogListener : this.listenersByType.get(PayFlowType.DIOALOG_PAY_FLOW.getTypeId())) {
            payDialogListener.onPayFlowViewRelease(innerRelease);
        }
    }

    public final void releaseWalletPayFlowViews(boolean innerRelease) {
        Logger4.info(
                "ViewDisposeListenerHolder",
                "notifyReleaseWalletPayFlowView map:"
                        + this.listenersByType
                        + " innerRelease:"
                        + innerRelease);
        // Wallet listeners receive only onWalletFlowRelease.
        for (PayDialogListener payDialogListener : this.listenersByType.get(PayFlowType.WALLET_PAY_FLOW.getTypeId())) {
            payDialogListener.onWalletFlowRelease(innerRelease);
        }
    }

    public final void release(boolean innerRelease) {
        Logger4.info(
                "ViewDisposeListenerHolder",
                "release start map:"
                        + this.listenersByType
                        + " mAppId:"
                        + this.appId
                        + " mUserChannel:"
                        + this.userChannel
                        + ", innerRelease="
                        + innerRelease);
        // Only the wallet and dialog lists are cleared; web listeners stay registered. Both lists
        // must exist, or get returns null and clear throws.
        this.listenersByType.get(PayFlowType.WALLET_PAY_FLOW.getTypeId()).clear();
        this.listenersByType.get(PayFlowType.DIOALOG_PAY_FLOW.getTypeId()).clear();
        Logger4.info(
                "ViewDisposeListenerHolder",
                "release end map:" + this.listenersByType + " mAppId:" + this.appId + " mUserChannel:" + this.userChannel);

        // An inner release leaves the tracked activities open and the list untouched.
        if (!innerRelease) {
            ArrayList<Activity> activities = activeActivities;
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                Activity activity = activities.get(i);
                // Activities already destroyed or finishing are skipped, so finish is called at
                // most once per live activity.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    Logger4.info("ViewDisposeListenerHolder", "release: finish activity ---> " + activity);
                    activity.finish();
                }
            }
            // The list is emptied even for activities that were skipped.
            activities.clear();
        }
    }
}
