/*
 * Wraps a string and, on encode, stores its UTF-8 bytes in the inherited fields with type 1.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class Utf8Text extends EncodedValue
{
    public final String text;

    public Utf8Text(String text)
    {
        this.text = text;
    }

    @Override
    public final void encode() throws UnsupportedEncodingException
    {
        this.type = 1;

        this.data = this.text.getBytes("UTF-8");
        // The byte cast keeps only the low eight bits, so a 200-byte encoding stores length -56.
        this.length = (byte) this.data.length;
    }
}
