/*
 * The provider type that ServiceProvider implements, with the entry type of its nested ProviderEntry;
 * neither declares members.
 */
package unnamed;

interface Provider {

    interface Entry {
    }
}
