/*
 * A lazily created singleton pool of Refreshable items that hands update requests to the items in
 * turn. requestUpdate builds the items on its first call. The static pauseAll, resumeAll and
 * releaseAll apply to every item and do nothing before the items exist. releaseAll also clears the
 * singleton, so the next getInstance call starts a fresh pool.
 */
package app.weather;

import android.content.Context;

import java.util.Vector;

public final class RoundRobinPool  {

  private volatile int index;
  private int poolSize;
  private Vector<Refreshable> items;

  private static RoundRobinPool instance = null;

  public static RoundRobinPool getInstance() {
    if (instance == null) {
      instance = new RoundRobinPool();
      instance.poolSize = 1;
    }
    return instance;
  }

  public static void releaseAll() {
      if (instance == null) return;
      if (instance.items == null) return;

      for (Refreshable item : instance.items) {
        item.release();
      }

      instance.nullify();
  }

  private void nullify() {
    items = null;
    instance = null;
  }

  public static void pauseAll() {
        if (instance == null) return;
        if (instance.items == null) return;

        for (Refreshable item : instance.items) {
            item.pause();
        }
  }

  public static void resumeAll() {
        if (instance == null) return;
        if (instance.items == null) return;

        for (Refreshable item : instance.items) {
            item.resume();
        }
  }

  public synchronized void requestUpdate(float size, Context context, String first, String second, String third, boolean force) {
    if (this.items == null) {
      this.index = 0;
      if (this.items == null) {
        this.items = new Vector();
      }

      int i = 0;
      // The array serves only to loop poolSize times; each item gets its position, 0 to
      // poolSize-1.
      for (final int val : new int[poolSize]) {
          final Refreshable item = new Refreshable(i);
          items.add(item);
          i++;
      }
    }

    items.get(index).update(size, context, first, second, third, force);
    // With a poolSize of 3 the index cycles 0, 1, 2, 0. With the default size of 1 it stays at 0.
    if (poolSize > 1) {
      index = index + 1;
      if (index == poolSize) {
        index = 0;
      }
    }
  }
}
