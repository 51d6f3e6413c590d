/*
 * render takes the shorter side of width and height times scale as a square side, centers that
 * square, and passes the padding, side and raw data to the subclass's renderMatrix. Example:
 * 640x480 with scale 0.5 gives side 240, left padding 200 and top padding 120.
 */
package unnamed;

import java.util.EnumMap;

/**
 * Cuts a centered square, sized by {@link #scale} relative to the shorter side, out of the frame and
 * hands it to {@link #renderMatrix}.
 */
public abstract class AbstractBarcodeRenderer extends BarcodeWriter {
  public EnumMap hints;
  public boolean fixedSize;
  public float scale;

  @Override
  public final DecodeResult render(byte[] data, int width, int height) {
    // The int cast truncates, so an odd leftover splits with the extra pixel on the right or
    // bottom.
    int newWidth = (int) (Math.min(width, height) * scale);
    return renderMatrix(
        width, height, (width - newWidth) / 2, (height - newWidth) / 2, newWidth, newWidth, data);
  }

  public abstract DecodeResult renderMatrix(
      int srcWidth,
      int srcHeight,
      int destPaddingLeft,
      int destPaddingTop,
      int destWidth,
      int destHeight,
      byte[] data);
}
