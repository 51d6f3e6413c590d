/*
 * Binds a resource config click handler and sets which keys are enabled.
 */
package unnamed

interface ConfigStore {
    fun bindListener(handler: ResourceConfigClickHandler)
    fun setEnabledKeys(keys: Set<String>)
}
