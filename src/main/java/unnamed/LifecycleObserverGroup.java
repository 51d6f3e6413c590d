/*
 * Relays start, stop and destroy to every registered LoadTarget.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleObserverGroup implements LifecycleCallbacks {

  /**
   * Weak keys let observers drop out once nothing else references them, with no explicit remove.
   */
  public final Set<LoadTarget> observers =
          Collections.newSetFromMap(new WeakHashMap<LoadTarget, Boolean>());

  @Override
  public final void onStart() {
    // Iterates the result of snapshotOf rather than the live set.
    for (LoadTarget observer : CollectionUtils.snapshotOf(observers)) {
      observer.onStart();
    }
  }

  @Override
  public final void onStop() {
    for (LoadTarget observer : CollectionUtils.snapshotOf(observers)) {
      observer.onStop();
    }
  }

  @Override
  public final void onDestroy() {
    for (LoadTarget observer : CollectionUtils.snapshotOf(observers)) {
      observer.onDestroy();
    }
  }
}
