/*
 * Maps one loaded resource to another under the given options; the type parameters Z and R do not
 * appear in the signature.
 */
package unnamed;

public interface Transformer<Z, R> {
    LoadedResource transform(LoadedResource dataWrapper, Options2 options);
}
