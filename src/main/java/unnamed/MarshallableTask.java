/*
 * Abstract Marshallable subtype that adds a single execute method for subclasses to implement.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.Marshallable;

public abstract class MarshallableTask extends Marshallable
{
  public abstract void execute();
}
