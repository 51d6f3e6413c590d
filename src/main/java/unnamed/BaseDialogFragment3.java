/*
 * BaseModel subclass that declares no members of its own.
 */
package unnamed;

public class BaseDialogFragment3 extends BaseModel {
}
