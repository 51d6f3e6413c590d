/*
 * Maps small codes to years, and hands a callback message to a new thread as JSON after releasing
 * the matching in-flight flag.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportSender {

    /**
     * Codes 1 to 6 give 2010 to 2015; every other value, including 0 and negatives, gives 2009.
     */
    public static int getYearForCode(int i) {
        if (i == 1) {
            return 2010;
        }
        if (i == 2) {
            return 2011;
        }
        if (i == 3) {
            return 2012;
        }
        if (i == 4) {
            return 2013;
        }

        if (i == 5) {
            return 2014;
        }
        if (i == 6) {
            return 2015;
        }
        return 2009;
    }

    public static void sendReport(AppCredentials.ResultCallback resultCallback, CallbackMessage resultCallback1, int i, ArrayList arrayList, boolean z) {
        try {
            JSONObject jSONObject1 = new JSONObject();
            jSONObject1.put("0", resultCallback1.status);
            jSONObject1.put("1", resultCallback1.subStatus);
            // op is stored as its string form, while status, subStatus and data go in unchanged.
            jSONObject1.put("2", String.valueOf(resultCallback1.op));
            jSONObject1.put("3", resultCallback1.data);
            String jSONObject = jSONObject1.toString();
            // When z is true, the in-flight flag for type i is cleared. Types 1, 2 and 3 have
            // their own flags, and every other type shares otherTypeInFlight.
            if (i == 1) {
                if (z) {
                    SessionManager.getInstance().typeOneInFlight.set(false);
                }
            } else if (i == 2) {
                if (z) {
                    SessionManager.getInstance().typeTwoInFlight.set(false);
                }
            } else if (i == 3) {
                if (z) {
                    SessionManager.getInstance().typeThreeInFlight.set(false);
                }
            } else if (z) {
                SessionManager.getInstance().otherTypeInFlight.set(false);
            }
            // The callback runs on a new thread, so sendReport returns before it is delivered. If
            // building the JSON throws, no flag is cleared and no thread starts.
            new Thread(new CallbackRunnable(resultCallback, jSONObject, i, arrayList)).start();

        } catch (Throwable unused) {
        }
    }
}
