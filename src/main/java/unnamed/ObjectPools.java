/*
 * Builds thread-safe object pools that create a fresh instance when empty and run a reset hook on
 * release. FactoryPool wraps a Pools.SynchronizedPool: acquire takes a stored object or falls back
 * to the Factory, and release resets the object before offering it back. Objects implementing
 * Poolable carry a PoolState whose released flag is cleared on acquire and set on release. The
 * cast assumes that state is a PoolState.DefaultPoolState.
 */
package unnamed;

import android.util.Log;

import androidx.core.util.Pools;

public final class ObjectPools {
    public interface Factory<T> {
        Object create();
    }

    public interface Resetter<T> {
        void reset(Object object);
    }

    /**
     * maxPoolSize bounds how many released objects are kept, and objects are never reset on
     * release.
     */
    public static Pools.Pool create2(int maxPoolSize, Factory factory) {
        Pools.SynchronizedPool pool = new Pools.SynchronizedPool(maxPoolSize);
        return new FactoryPool<>(pool, factory, noOpResetter);
    }

    public static final Resetter noOpResetter =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    @SuppressWarnings("unchecked")
    public static Pools.Pool createDefault() {
        // A pool that keeps up to 20 released objects and uses the default factory and resetter.
        return new FactoryPool(
                new Pools.SynchronizedPool(20), new DefaultFactory(), new DefaultResetter());
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Factory factory;
        public final Resetter resetter;
        public final Pools.SynchronizedPool pool;

        public FactoryPool(Pools.SynchronizedPool pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T acquire() {
            Object result = pool.acquire();
            if (result == null) {
                // The factory runs only when the pool holds nothing, so once every stored object
                // is handed out, each further acquire creates a new one.
                result = factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((PoolState.DefaultPoolState) ((Poolable) result).getPoolState()).released = false;
            }
            return (T) result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((PoolState.DefaultPoolState) ((Poolable) instance).getPoolState()).released = true;
            }
            // Reset runs before pool.release, so it happens even when the pool is full, release
            // returns false and the object is dropped.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Poolable {
        PoolState getPoolState();
    }
}
