/*
 * Cache key that wraps another key and adds an int signature, so the same underlying key with a
 * different signature gets separate entries. Equality, hashing and the disk digest all take both
 * parts into account.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class KeyWithSignature implements Key {

  public final Key key;
  public final int signature;

  public KeyWithSignature(int signature, Key key) {
    this.signature = signature;
    this.key = key;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof KeyWithSignature) {
      KeyWithSignature that = (KeyWithSignature) o;
      // Both the signature and the wrapped key must match; any other type is never equal.
      return signature == that.signature && key.equals(that.key);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(key, signature);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    key.updateDiskCacheKey(messageDigest);
    // The wrapped key is fed to the digest first and then the signature as 4 big-endian bytes, so
    // signature 1 adds 00 00 00 01. Changing this order changes every digest.
    messageDigest.update(
        ByteBuffer.allocate(4).putInt(signature).array());
  }
}
