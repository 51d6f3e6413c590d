/*
 * Holds a single public Stack reference, which is null until a caller assigns it.
 */
package unnamed;

import java.util.Stack;

public class StackHolder {
    public Stack stack;
}
