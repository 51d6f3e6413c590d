/*
 * Builds a ToStringStyle description of an object. The constructor writes the style's start text
 * into a 512-character buffer at once, and toString appends the end text and returns the result.
 */
package unnamed;

import org.apache.commons.lang3.builder.ToStringStyle;

public class ObjectToStringBuilder implements ValueBuilder<String> {

    /**
     * Read only when the constructor gets a null style.
     */
    public static volatile ToStringStyle defaultStyle = ToStringStyle.DEFAULT_STYLE;

    public final StringBuffer buffer;
    public final ToStringStyle style;
    public final Object object;

    public ObjectToStringBuilder(final Object object, ToStringStyle style) {
        if (style == null) {
            style = defaultStyle;
        }
        this.buffer = new StringBuffer(512);
        this.style = style;
        this.object = object;
        style.appendStart(buffer, object);
    }

    @Override
    public String toString() {
        // Each call appends the end text again to the same buffer.
        style.appendEnd(buffer, object);
        return buffer.toString();
    }
}
