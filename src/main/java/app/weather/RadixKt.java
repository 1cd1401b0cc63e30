package app.weather;

public final class RadixKt extends WeatherFeedClient {
  /**
   * Throws IllegalArgumentException naming the radix when it lies outside IntRange(2, 36).
   */
  public static void checkRadix(int radix) {
    IntRange radixRange = new IntRange(2, 36);

    if (!radixRange.contains(radix)) {
      throw new IllegalArgumentException(DeviceInfoFormatter.concat("radix ", radix, " was not in valid range ").append(radixRange).toString());
    }
  }
}
