package app.weather;

import androidx.annotation.NonNull;

/**
 * build receives multiFactory so the new loader can obtain other registered loaders.
 */
public interface ModelLoaderFactory<T, Y> {

    @NonNull
    ModelLoader<T, Y> build(@NonNull MultiModelLoaderFactory multiFactory);

    void teardown();
}
