package app.weather;

import androidx.annotation.Nullable;

/**
 * Supplies an optional text value.
 */
public interface TextProvider {
    /**
     * May return null, so callers must check before using the value.
     */
    @Nullable String getText();
}
