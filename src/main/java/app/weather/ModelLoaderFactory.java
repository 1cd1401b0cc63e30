/*
 * Contract for building a ModelLoader from T to Y with a MultiModelLoaderFactory, plus a separate
 * teardown call.
 */
package app.weather;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public interface ModelLoaderFactory<T, Y> {

    @NonNull
    ModelLoader<T, Y> build(@NonNull MultiModelLoaderFactory multiFactory);

    void teardown();
}
