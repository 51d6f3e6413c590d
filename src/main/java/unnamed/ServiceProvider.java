/*
 * Provider implementation with no members, holding an empty nested Entry type.
 */
package unnamed;

class ServiceProvider implements Provider {

	public static class ProviderEntry implements Entry {
	}
}
