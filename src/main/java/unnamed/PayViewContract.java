/*
 * Contract for a payment view that combines the base and extension view interfaces and reports
 * events through one ViewEventListener. Its ViewParams carries the chosen PayWay on top of the
 * shared payment parameters from BasePayParams.
 */
package unnamed;

import tv.athena.revenue.api.pay.params.AppCustomExpand;

public interface PayViewContract extends PayViewBase , PayViewExtension {

    /**
     * Registers the single listener that receives messages and payment starts.
     */
    void setCallback(ViewEventListener viewEventListener);

    interface ViewEventListener {

        void onMessage(String message);

        /**
         * Carries the chosen way, the amount and the app's custom expansion data.
         */
        void onPayStart(PayWay payWay, PayAmount payAmount, AppCustomExpand app);


    }

    /**
     * 参数集合
     */
    class ViewParams extends BasePayParams {

        public PayWay payWay;

        /**
         * Writes every field for logging. The fields from clientInfoExpand onward are wrapped in
         * single quotes, while payWay, payAmount, payFlowType, showFaqPage and appCustomExpand are
         * not.
         */
        @Override
        public String toString() {
            return "ViewParams {" +
                    "payWay=" + payWay +
                    ", payAmount=" + payAmount +
                    ", payFlowType=" + payFlowType +
                    ", showFaqPage=" + showFaqPage +
                    ", appCustomExpand=" + appCustomExpand +
                    ", clientInfoExpand='" + clientInfoExpand + '\'' +
                    ", windowParams='" + windowParams + '\'' +
                    ", viewEventListener='" + viewEventListener + '\'' +
                    ", bubbleActMsg='" + bubbleActMsg + '\'' +
                    ", splitOrderScene='" + splitOrderScene + '\'' +
                    ", currencyType='" + currencyType + '\'' +
                    ", chargeScene='" + chargeScene + '\'' +
                    ", serverChargeScene='" + serverChargeScene + '\'' +
                    '}';
        }
    }

}
