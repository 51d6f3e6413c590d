/*
 * The base that AbstractBarcodeRenderer extends: render turns a frame's raw bytes of the given
 * size into a decode result.
 */
package unnamed;

public abstract class BarcodeWriter {
    public abstract DecodeResult render(byte[] data, int width, int height);
}
