/*
 * Class implementing Contract that declares nothing of its own.
 */
package unnamed;

public class NoOpBase implements Contract {}
