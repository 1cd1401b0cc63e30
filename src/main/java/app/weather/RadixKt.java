/*
 * Throws IllegalArgumentException unless radix lies in 2..36 inclusive; for example, 1 and 37 are
 * rejected.
 */
package app.weather;

import kotlin.ranges.IntRange;

public final class RadixKt {
  public static void checkRadix(int radix) {
    IntRange radixRange = new IntRange(2, 36);

    if (!radixRange.contains(radix)) {
      throw new IllegalArgumentException(LogHelper.newBuilder("radix ").append(radix).append(" was not in valid range ").append(radixRange).toString());
    }
  }
}
