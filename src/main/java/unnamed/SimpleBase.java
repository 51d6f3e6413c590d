/*
 * An empty subclass that adds nothing to AbstractBase's behaviour.
 */
package unnamed;

public class SimpleBase extends AbstractBase {
}
