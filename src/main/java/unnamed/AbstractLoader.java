/*
 * Abstract LoaderBase subtype that also carries the LegacyMarker interface and adds no members.
 */
package unnamed;

public abstract class AbstractLoader extends LoaderBase implements LegacyMarker {
}
