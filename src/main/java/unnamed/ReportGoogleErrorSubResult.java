/*
 * A plain mutable result holding a status code and message plus merchant session fields, with a
 * toString that prints every field.
 */
package unnamed;

public class ReportGoogleErrorSubResult {
    public String statusCode;
    public String statusMsg;
    public String merchantSessionIdentifier;
    /**
     * epochTimestamp and expiresAt are raw longs, and this class sets no unit for them.
     */
    public long epochTimestamp;
    public long expiresAt;
    public String nonce;
    public String merchantIdentifier;
    public String domainName;
    public String displayName;
    public String signature;

    @Override
    public final String toString() {
        // String fields are wrapped in single quotes, and null ones print as null through string
        // concatenation. The two long fields print unquoted.
        return "ReportGoogleErrorSubResult{" +
                "statusCode='" + statusCode + '\'' +
                ", statusMsg='" + statusMsg + '\'' +
                ", merchantSessionIdentifier='" + merchantSessionIdentifier + '\'' +
                ", epochTimestamp=" + epochTimestamp +
                ", expiresAt=" + expiresAt +
                ", nonce='" + nonce + '\'' +
                ", merchantIdentifier='" + merchantIdentifier + '\'' +
                ", domainName='" + domainName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
