package app.weather;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.List;

/** Utility class for creating and managing the default Pools. */
public final class FactoryPools 
{

  /**
   * Objects whose state holder is marked by the pool on acquire and release.
   */
  public interface Poolable 
  {
    @NonNull
    StateHolder getStateHolder();
  }

  /**
   * One shared resetter for objects that need no cleanup. Because it is typed on Object,
   * createPool can pass it to a pool of any type.
   */
  private static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() 
      {
        @Override
        public void reset(@NonNull Object object) 
        {
          // Do nothing
        }
      };

  /**
   * Returns a new fixed size pool with Lists as the cached items.
   *
   * @param <T> The element type of the lists.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> createListPool() 
  {
    // Keeps up to 20 idle lists and is safe to share across threads. Lists released while the pool
    // is full are dropped.
    Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<>(20);

    ListCreator creator = new ListCreator();

    ListResetter resetter =
        new ListResetter();

    return new FactoryPool<>(pool, creator, resetter);
  }

  /** Returns a new pool. */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> createPool(@NonNull int size, Creator<T> factory) {
    // size must be positive, or SynchronizedPool throws IllegalArgumentException.
    Pools.Pool<T> pool = new Pools.SynchronizedPool<>(size);
    
    Resetter resetter = NO_OP_RESETTER;
    return new FactoryPool<>(pool, factory, resetter);
  }

  /**
   * Actual implementation of the pool which wraps another pool and adds the capability of resetting
   * enforcement.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Creator<T> factory;
    private final Resetter<T> resetter;

    FactoryPool(
        @NonNull Pools.Pool<T> pool,
        @NonNull Creator<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // An empty pool falls back to the factory, so acquire returns null only if create does.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", LogHelper.newBuilder("Created new ").append(result.getClass()) .toString());
        }
      }
      // Clears the released flag so the holder shows the object as in use.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateHolder().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The object is marked released before it goes back, so the holder already shows it as
      // released before another caller can acquire it.
      if (instance instanceof Poolable) {
        // Mark the object as reset before acquire by different callers.
        ((Poolable) instance).getStateHolder().setReleased(true);
      }
      // Reset before it returns to the pool. If the pool is full, the object is still reset, then
      // dropped, and release returns false.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * A factory for creating instances of a particular type of resource to be kept in a {@link
   * androidx.core.util.Pools.Pool}.
   *
   * @param <T> The type of resource returned by this factory.
   */
  public interface Creator<T> {
    T create();
  }

  /**
   * A callback interface for resetting resources that are returned to a {@link
   * androidx.core.util.Pools.Pool}.
   *
   * @param <T> The type of resource being pooled.
   */
  public interface Resetter<T> {
    void reset(@NonNull T resource);
  }
}
