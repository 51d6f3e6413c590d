/*
 * Payload text of the push SDK before it is handed to the app: a missing payload becomes empty
 * text and surrounding white space is dropped, so the app always gets bytes to read.
 */
package unnamed;

public class PayloadUtils {
    public static String normalizePayload(String payload) {
        return payload == null ? "" : payload.trim();
    }
}
