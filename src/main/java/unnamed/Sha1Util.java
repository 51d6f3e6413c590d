/*
 * Produces the SHA-1 digest of a string's UTF-8 bytes as lowercase hex, or null on empty input or
 * any failure.
 */
package unnamed;

import com.yy.pushsvc.util.StringUtil;

import java.security.MessageDigest;

public final class Sha1Util
{
    public static String sha1(String str)
    {
        try
        {
            // Returns null both here and from the catch, so callers cannot tell empty input apart
            // from a failed digest.
            if (StringUtil.isNullOrEmpty(str))
            {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = str.getBytes("UTF-8");
            digest.update(bytes);
            byte[] hashBytes = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte hashByte : hashBytes)
            {
                // Formatter prints a negative byte as its unsigned value, so -1 becomes "ff" and
                // 10 becomes "0a"; the 20 digest bytes always give 40 characters.
                String hex = String.format("%02x", hashByte);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e)
        {
            return null;
        }
    }
}
