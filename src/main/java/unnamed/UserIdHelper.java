/*
 * The logged-in user's uid as the host hands it to the privacy SDK; null before init.
 */
package unnamed;

import com.yy.sec.yyprivacysdk.PrvControlManager;

public final class UserIdHelper {
    public static String getUserId() {
        PrvControlManager.ICallBack callBack = PrvControlManager.getInstance().getCallBack();
        return callBack == null ? null : callBack.getUid();
    }
}
