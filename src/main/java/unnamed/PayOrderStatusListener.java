/*
 * Logs the result of a pay-charge order status query under the AppPayServiceImpl tag. Both
 * outcomes include the order id, and a failure also includes the error code and the reason text.
 */
package unnamed;

class PayOrderStatusListener implements PayOrderApi.StatusCallback {
    public final String orderId;

    public PayOrderStatusListener(final String orderId) {
        this.orderId = orderId;
    }

    @Override
    public final void onFail(final int i, final String str) {
        StringBuilder builder = new StringBuilder("paychargeorderStatus onFail orderId:");
        StringBuilderOutlines.appendParts(builder, this.orderId, " code:", i, " failReason:");
        LogUtil.e("AppPayServiceImpl", builder.append(str).toString());
    }

    @Override
    public final void onSuccess() {
        LogOutlines.appendAndLog(new StringBuilder("paychargeorderStatus success orderId:"), this.orderId, "AppPayServiceImpl");
    }
}
