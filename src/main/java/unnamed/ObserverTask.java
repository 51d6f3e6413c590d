/*
 * Runnable that adds or removes one observer on a LiveDataHolder when it runs. kind 0 adds it with
 * observeForever, and any other kind removes it.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class ObserverTask implements Runnable {
    public final int kind;
    public final Observer observer;

    public final LiveDataHolder liveData;

    public ObserverTask(LiveDataHolder liveData, Observer observer, int kind) {
        this.kind = kind;
        this.liveData = liveData;
        this.observer = observer;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Observer observer = this.observer;
        LiveDataHolder liveData = this.liveData;
        // Any value other than 0 removes the observer, so both 1 and -1 mean removal.
        switch (i) {
            case 0:
                liveData.observeForever(observer);
                return;
            default:
                liveData.removeObserver(observer);
                return;
        }
    }
}
