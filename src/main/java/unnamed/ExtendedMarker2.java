/*
 * Extends BaseMarker without declaring any further members.
 */
package unnamed;

public interface ExtendedMarker2 extends BaseMarker {
}
