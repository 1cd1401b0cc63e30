/*
 * Wraps a Glide Resource so that recycling can be put off. obtain hands out a pooled wrapper in
 * the locked state, and recycle only marks it while it stays locked. unlock then carries out the
 * pending recycle. Once truly recycled, the inner resource is released and the wrapper goes back
 * to a thread-safe pool to be reused.
 */
package app.weather;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

final class LockedResource<Z> implements Resource<Z>, FactoryPools.Poolable {
  /**
   * Keeps up to 20 idle wrappers; when the pool is empty the factory builds a new one, so acquire
   * still returns an instance.
   */
  private static final Pools.Pool<LockedResource<?>> POOL =
      FactoryPools.threadSafe(20, new FactoryPools.Factory<LockedResource<?>>() {
        @Override
        public LockedResource<?> create() {
          return new LockedResource();
        }
      });

  private final StateVerifier stateVerifier = StateVerifier.newInstance();
  private boolean isRecycled;
  private boolean isLocked;
  private Resource<Z> resource;

  @SuppressWarnings({"unchecked", "rawtypes"})
  @NonNull
  static <Z> LockedResource<Z> obtain(Resource<Z> toWrap) {
    // A pooled wrapper carries old flags, so both are reset and the new resource set before it is
    // handed out.
    LockedResource<Z> result = (LockedResource<Z>) POOL.acquire();
    Preconditions.checkNotNull(result);
    result.isRecycled = false;
    result.isLocked = true;
    result.resource = toWrap;
    return result;
  }

  @Override
  @NonNull
  public Class<Z> getResourceClass() {
    return resource.getResourceClass();
  }

  @Override
  @NonNull
  public Z get() {
    return resource.get();
  }

  @Override
  public int getSize() {
    return resource.getSize();
  }

  @Override
  @NonNull
  public StateVerifier getVerifier() {
    return stateVerifier;
  }

  @Override
  public synchronized void recycle() {
    stateVerifier.throwIfRecycled();
    isRecycled = true;
    // While locked only the flag is set; unlock later sees isRecycled and calls recycle again to
    // release the resource.
    if (!isLocked) {
      resource.recycle();
      resource = null;
      POOL.release(this);
    }
  }

  synchronized void unlock() {
    stateVerifier.throwIfRecycled();
    if (!isLocked) {
      throw new IllegalStateException("Already unlocked");
    }
    isLocked = false;
    // Runs the recycle that was held back while the wrapper was locked.
    if (isRecycled) {
      recycle();
    }
  }
}
