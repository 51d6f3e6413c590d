/*
 * Subclass of BaseZeroIntSource that declares nothing of its own.
 */
package unnamed;

public class PlaceholderAdapter extends BaseZeroIntSource {

}
