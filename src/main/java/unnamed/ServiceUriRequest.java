/*
 * A request addressed by a service uri; BaseService remembers the uri per operation id for
 * requests it may retry.
 */
package unnamed;

public interface ServiceUriRequest {
    long getUri();
}
