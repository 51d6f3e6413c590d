/*
 * Reports true for exactly three error codes and false for every other value.
 */
package unnamed;

public class ErrorCodes {
    public static boolean isKnownErrorCode(int errorCode) {
        return errorCode == -500101 || errorCode == -500102 || errorCode == -500103;
    }
}
