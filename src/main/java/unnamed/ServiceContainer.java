/*
 * Service provider exposing one default settings object, one service map store and a fixed version
 * string, returning the same instances on every call.
 */
package unnamed;

public class ServiceContainer implements ServiceProvider {
    public final DefaultSettings settings = new DefaultSettings();
    public final DefaultMapStore services;

    public ServiceContainer() {
        new ContainerInit();
        services = new DefaultMapStore();
    }

    @Override
    public final SettingsSource getSettings() {
        return this.settings;
    }

    @Override
    public final String getVersion() {
        return "2.0.99";
    }

    @Override
    public final MapStore getServices() {
        return this.services;
    }
}
