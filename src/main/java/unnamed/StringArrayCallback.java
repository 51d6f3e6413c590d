/*
 * ArrayCallback specialised to String arrays, adding no methods of its own.
 */
package unnamed;

public interface StringArrayCallback extends
        ArrayCallback<String[]> {

}
