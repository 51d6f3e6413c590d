/*
 * Listens to pay flow events, logs each one with the current pay controller, and releases flow and
 * controller state when asked. A change to PAY_NONE_DIALOG, or a destroyed pay activity, triggers
 * checkReleasePayFlow. That method asks the controller whether the given flow type should be
 * released, then always goes on to checkReleasePayController, which may release the controller and
 * cancel all requests. Activity visit and destroy records are forwarded to the controller under
 * the instance lock. checkReleasePayFlow is synchronized on the same lock, so the release checks
 * do not interleave with them.
 */
package unnamed;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.YYPayUIKit;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

public class PayFlowEventRecorder implements PayFlowEventListener {
    /**
     * Must be set before any callback runs, because every method reads the current controller from
     * it.
     */
    public YYPayUIKit payUIKit;

    @Override
    public final void notifyPayDialogTypeChange(PayFlowType type, PayDialogType payDialogType) {
        PayUiView payController = payUIKit.getCurPayController();
        String payActivityInfo = "flowType:" + type.name() + " payDialogType:" + payDialogType + " payController:" + payController;
        // Only the change to no dialog starts the release checks; other dialog changes are only
        // logged.
        if (payDialogType == PayDialogType.PAY_NONE_DIALOG) {
            Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== all pay dialog finish " + payActivityInfo);
            checkReleasePayFlow(type);
        } else {
            Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== pay dialog change " + payActivityInfo);
        }
    }

    @Override
    public final void notifyPayFlowWork(PayFlowType type) {
        PayUiView payController = payUIKit.getCurPayController();
        Logger4.info("ViewLifecycleEventRecorder", "==pay=flow==notifyPayFlowWork payFlowType:" + type.name() + " payController:" + payController);
    }

    @Override
    public final void payActivityDestroyRecord(String name, PayFlowType type) {
        synchronized (this) {
            PayUiView payController = payUIKit.getCurPayController();
            // With no active controller the event is only logged, but the release check below
            // still runs.
            if (payController != null) {
                payController.onPayActivityDestroy(name, type);
            }
            Logger4.info("ViewLifecycleEventRecorder", "==pay=flow==payActivityDestroyRecord name:" + name + " payFlowType:" + type.name() + " payController:" + payController);
            // pay activity is destroy
            checkReleasePayFlow(type);
        }
    }

    @Override
    public final void payActivityVisitRecord(String name, PayFlowType type) {
        synchronized (this) {
            PayUiView payController = payUIKit.getCurPayController();
            if (payController != null) {
                payController.onPayActivityVisit(name, type);
            }
            Logger4.info("ViewLifecycleEventRecorder", "==pay=flow==payActivityVisitRecord name:" + name + " payFlowType:" + type.name() + " payController:" + payController);
        }
    }

    public final void checkReleasePayController(PayFlowType payFlowType) {
        PayUiView payController = payUIKit.getCurPayController();
        Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== controller check start flowType:" + payFlowType.name() + " payController:" + payController);
        // A null controller counts as nothing to release.
        boolean isReleasePayController = payController != null && payController.shouldReleasePayController();
        Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== controller check end flowType:" + payFlowType.name() + " isReleasePayController:" + isReleasePayController + " payController:" + payController);
        if (isReleasePayController) {
            // The controller is released before outstanding requests are cancelled.
            payUIKit.releasePayController(true);
            payUIKit.cancelAllRequest();
        }
    }

    /**
     * pay status flow check
     */
    public final synchronized void checkReleasePayFlow(PayFlowType payFlowType) {
        PayUiView payController = payUIKit.getCurPayController();
        Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== flow check start flowType:" + payFlowType.name() + " payController:" + payController);
        // A flow the controller still reports as needed stays in place, yet the controller check
        // below still runs with the same type.
        boolean isReleasePayFlow = payController != null && payController.shouldReleasePayFlow(payFlowType);
        Logger4.info("ViewLifecycleEventRecorder", "==pay=flow== flow check end flowType:" + payFlowType.name() + " isReleasePayFlow:" + isReleasePayFlow + " payController:" + payController);
        if (isReleasePayFlow) {
            payController.releasePayFlow(payFlowType, true);
        }
        // Runs after any releasePayFlow, so shouldReleasePayController sees the controller with
        // that flow already released.
        checkReleasePayController(payFlowType);
    }

    @Override
    public final String toString() {
        return "ViewLifecycleEventRecorder@" + hashCode();
    }
}
