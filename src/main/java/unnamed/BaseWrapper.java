/*
 * Extends BaseModel without adding any members.
 */
package unnamed;

public class BaseWrapper extends BaseModel {
}
