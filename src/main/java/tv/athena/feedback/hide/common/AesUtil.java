/*
 * Bundles an IV, a secret key and a Cipher as public fields, with no methods.
 */
package tv.athena.feedback.hide.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public byte[] iv;
    public SecretKeySpec key;
    public Cipher cipher;
}
