/*
 * Concrete AbstractModel subtype that adds no fields or methods.
 */
package unnamed;

public class BaseModel extends AbstractModel {
}
