/*
 * Assembles text from byte-valued chars that may switch character set at ECI markers. Chars
 * collect in current. Each ECI switch or toString call decodes the pending segment in the active
 * charset and adds it to result, and the new charset then applies to later chars.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ECIStringBuilder {
  /**
   * Pending chars of the segment in progress, each holding one byte value.
   */
  public StringBuilder current;
  /**
   * Decoded text so far; it stays null until the first non-empty segment is flushed.
   */
  public StringBuilder result;
  public Charset encoding;

  public ECIStringBuilder() {
    this.encoding = StandardCharsets.ISO_8859_1;
    this.current = new StringBuilder();
  }

  public ECIStringBuilder(int initialCapacity) {
    this.encoding = StandardCharsets.ISO_8859_1;
    this.current = new StringBuilder(initialCapacity);
  }

  public final void appendChar(char ch) {
    this.current.append((char) (ch & 255));
  }

  public final void appendEci(int eci) throws FormatException {
    // Flushing first makes the bytes collected so far decode with the old charset, not the new
    // one.
    this.flushSegment();
    CharacterSetECI charsetECI = CharacterSetECI.getCharacterSetECIByValue(eci);
    // An unknown ECI value throws FormatException and leaves the current encoding as it was.
    if (charsetECI == null) {
      throw FormatException.getFormatInstance();
    } else {
      this.encoding = charsetECI.getCharset();
    }
  }

  public final void flushSegment() {
    // For ISO-8859-1, the chars already equal the byte values, so the segment moves over as is
    // without re-decoding.
    if (this.encoding.equals(StandardCharsets.ISO_8859_1)) {
      if (this.current.length() > 0) {
         if (this.result == null) {
            this.result = this.current;
            this.current = new StringBuilder();
         } else {
            this.result.append(this.current);
            this.current = new StringBuilder();
         }
      }
    } else if (this.current.length() > 0) {
      // Re-encoding as ISO-8859-1 recovers the raw bytes, which are then decoded in the segment's
      // charset. Under UTF-8, bytes 0xC3 0xA9 become "é".
      byte[] bytes = this.current.toString().getBytes(StandardCharsets.ISO_8859_1);
      this.current = new StringBuilder();
      Charset segmentEncoding = this.encoding;
      if (this.result == null) {
         this.result = new StringBuilder(new String(bytes, segmentEncoding));
      } else {
         this.result.append(new String(bytes, segmentEncoding));
      }
    }
  }

  @Override
  public final String toString() {
    // Flushes first, so pending chars are included. An empty builder returns "".
    this.flushSegment();
    return this.result == null ? "" : this.result.toString();
  }
}
