/*
 * The family of app upgrade strategies (UpgradeStrategy and its DefaultUpgradeStrategy); callers
 * reach them only through that interface and class.
 */
package unnamed

interface BaseUpgradeStrategy
