/*
 * The type that BoundHandler, SignedParams, RequestParams2 and HttpCallbackHandler implement; it declares no members.
 */
package unnamed;

public interface Signable {
}
