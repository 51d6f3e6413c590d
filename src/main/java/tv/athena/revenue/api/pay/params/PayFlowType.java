package tv.athena.revenue.api.pay.params;

/**
 * The pay flows whose views the pay UI keeps apart: the wallet page, the pay dialogs and the web
 * pay pages. The type id keys each flow's list of views to release.
 */
public enum PayFlowType {
    WALLET_PAY_FLOW("wallet_pay_flow"),
    DIOALOG_PAY_FLOW("dialog_pay_flow"),
    WEB_PAY_FLOW("web_pay_flow");

    private final String typeId;

    PayFlowType(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }
}
