/*
 * An abstract renderer whose renderMatrix always returns null, whatever matrix size, counts or
 * pixels it gets. The method is final, so subclasses can't change this; they supply only the
 * members the base still leaves abstract.
 */
package unnamed;

public abstract class AbstractBitmapDecoder
        extends AbstractBarcodeRenderer {

    @Override
    public final DecodeResult renderMatrix(int accu,
                                                      int val,
                                                      int decodedEdges,
                                                      int errorsCorrected,
                                                      int matrixWidth,
                                                      int matrixHeight,
                                                      byte[] pixels) {
        return null;
    }
}
