/*
 * Plain mutable holder for a pending ArrayDeque and integer counters, without behaviour.
 */
package unnamed;

import java.util.ArrayDeque;

public class FrameQueueState
{
    public ArrayDeque pending;
    public int tail;
    public int head;
    public int count;
    public int size;
    public int capacity;
}
