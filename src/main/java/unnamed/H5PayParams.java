/*
 * Mutable holder for the inputs of one H5 payment request. Callers set the public fields directly,
 * with no checks or defaults beyond Java's zero and null, and toString renders every field.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;

import java.util.Map;

public class H5PayParams {

    public String orderId;

    public int usedChannel;

    public int appId;

    /**
     * 用户的uid.
     */
    public long uid;

    public int sid;

    public int cid;

    /**
     * 支付类型 {@link PayType}
     */
    public PayType payType;

    public String token;

    /**
     * IToken object kept next to the plain token string; toString prints both.
     */
    public IToken tokenCallback;

    /**
     * 支付渠道
     */
    public String payChannel;

    /**
     * 支付方式。
     */
    public String payMethod;

    public String traceid;

    /**
     * 币种。
     */
    public int currencyType;

    /**
     * 产品id
     */
    public String productId;

    public int payFlowTypeId;

    /**
     * A raw Map, so keys and values of any type can be stored; toString prints it through the
     * map's own toString.
     */
    public Map appClientExpand;

    public String reqExpand;

    public PayCallBackBean payBackBean;

    /**
     * appPayService and payServiceCallback share the ResultDispatcher type but are separate fields
     * that may hold different instances.
     */
    public ResultDispatcher appPayService;

    public ResultDispatcher payServiceCallback;

    /**
     * Builds the text field by field in declaration order. String fields other than reqExpand are
     * wrapped in single quotes, and null fields print as null.
     */
    @Override
    public final String toString() {
        return "H5PayParams{" +
                "orderId='" + orderId + '\'' +
                ", usedChannel=" + usedChannel +
                ", appId=" + appId +
                ", uid=" + uid +
                ", sid=" + sid +
                ", cid=" + cid +
                ", payType=" + payType +
                ", token='" + token + '\'' +
                ", tokenCallback=" + tokenCallback +
                ", payChannel='" + payChannel + '\'' +
                ", payMethod='" + payMethod + '\'' +
                ", traceid='" + traceid + '\'' +
                ", currencyType=" + currencyType +
                ", productId='" + productId + '\'' +
                ", payFlowTypeId=" + payFlowTypeId +
                ", appClientExpand=" + appClientExpand +
                ", reqExpand=" + reqExpand +
                ", payBackBean=" + payBackBean +
                ", appPayService=" + appPayService +
                ", payServiceCallback=" + payServiceCallback +
                '}';
    }
}
