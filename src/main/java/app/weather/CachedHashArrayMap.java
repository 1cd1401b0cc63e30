/*
 * Caches the map's hash code: hashCode computes it once through the base class and stores it, and
 * every overridden mutator resets the stored value to zero so the next call recomputes it.
 */
package app.weather;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

public final class CachedHashArrayMap<K, V> extends ArrayMap<K, V> {
  private int cachedHash;

  @Override public void clear() {
    cachedHash = 0;
    super.clear();
  }

  @Override public int hashCode() {
    // Zero means not cached, so a map whose real hash is zero recomputes on each call.
    if (cachedHash == 0) {
      cachedHash = super.hashCode();
    }

    return cachedHash;
  }

  @Override public V put(K key, V value) {
    cachedHash = 0;
    return super.put(key, value);
  }

  @Override public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
    cachedHash = 0;
    super.putAll(array);
  }

  @Override public V removeAt(int index) {
    cachedHash = 0;
    return super.removeAt(index);
  }

  @Override public V setValueAt(int index, V value) {
    cachedHash = 0;
    return super.setValueAt(index, value);
  }
}
