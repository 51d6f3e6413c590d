/*
 * Empty utility class in the log upload package; it declares no members.
 */
package tv.athena.feedback.hide.logupload;

public class ImageUtils {
}
