/*
 * Empty class that implements Configurable, adding no members of its own.
 */
package unnamed;

public class BaseConfig2 implements Configurable {}
