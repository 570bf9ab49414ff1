/*
 * Wraps an androidx `Pools.Pool` so that `acquire` never hands back null: when the pool is empty,
 * a `Factory` makes a new object. On `release`, a `Resetter` cleans the object before it goes back
 * to the pool. Objects that implement `Poolable` have their `StateVerifier` marked recycled on
 * release and marked live again on acquire. `threadSafe` and `threadSafeList` both build a
 * `SynchronizedPool` and pass it through `wrap`, which uses a do-nothing resetter when none is
 * given. List pools clear each list on release, so a reused list always starts empty.
 */
package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
  /**
   * Capacity used by the no-argument `threadSafeList`, so at most 20 idle lists are kept.
   */
  private static final int DEFAULT_POOL_SIZE = 20;
  /**
   * One instance serves every element type through `emptyResetter`, because it keeps no state and
   * never touches its argument.
   */
  private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(@NonNull Object object) {
      // Do nothing.
    }
  };

  @NonNull
  public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, @NonNull Factory<T> factory) {
    return wrap(new Pools.SynchronizedPool<T>(size), factory);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList() {
    return threadSafeList(DEFAULT_POOL_SIZE);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
    return wrap(
        new Pools.SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            object.clear();
          }
        });
  }

  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Pools.Pool<T> pool;
    private final Resetter<T> resetter;

    FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The wrapped pool returns null when it holds nothing idle; only then is a new object built,
      // and the class is logged only when verbose logging is enabled for the tag.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(FactoryPools.TAG, Log.VERBOSE)) {
          Log.v(FactoryPools.TAG, "Created new " + result.getClass());
        }
      }
      // Clearing the recycled flag lets the object's verifier treat it as in use again, whether it
      // came from the pool or is new.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setRecycled(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The flag is set before reset and before the pool sees the object. When the pool is already
      // full, `pool.release` returns false and the reset object is simply not kept.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setRecycled(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  public interface Factory<T> {
    T create();
  }

  public interface Poolable {
    @NonNull
    StateVerifier getVerifier();
  }

  public interface Resetter<T> {
    void reset(@NonNull T object);
  }
  private static final String TAG = "FactoryPools";

  @NonNull
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> emptyResetter() {
    // The unchecked cast holds for any `T`, because `reset` ignores its argument.
    return (Resetter<T>) EMPTY_RESETTER;
  }

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> wrap(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    return wrap(pool, factory, FactoryPools.<T>emptyResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> wrap(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }
}
