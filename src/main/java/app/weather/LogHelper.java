/*
 * Groups small static helpers for string concatenation and for storing built text in a provider,
 * and implements Reporter with a report method that does nothing.
 */
package app.weather;

import androidx.fragment.app.Fragment;

import org.conscrypt.OpenSSLProvider;

public final class LogHelper implements Reporter {

    /**
     * States 4 and 5 map to true and states 1 to 3 to false; any other value throws a
     * NullPointerException through throw null.
     */
    public static boolean isEnabledState(int state) {
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    if (state != 4) {
                        if (state != 5) {
                            throw null;
                        }

                        return true;
                    }

                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat5(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Appends first and second, then stores the whole builder text, including anything the builder
     * already held, under key in the provider.
     */
    public static void appendAndPut(
            StringBuilder builder, String first, String second, OpenSSLProvider provider, String key
    ) {
        builder.append(first);
        builder.append(second);
        provider.put(key, builder.toString());
    }

    /**
     * The exception is discarded.
     */
    @Override
    public void report(Exception e) {

    }
}
