/*
 * The model base that BaseModel extends; it declares no members.
 */
package unnamed;

public abstract class AbstractModel {
}
