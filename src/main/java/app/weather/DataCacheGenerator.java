/*
 * Looks for a disk-cached file for the current request and starts loading it. For each pair of
 * source key and registered resource class it builds a ResourceCacheKey and looks it up in the
 * helper's disk cache; on a hit it gets the model loaders for that file. startNext keeps its
 * indexes between calls, so a later call resumes after the last pair it tried. Results arrive
 * through onDataReady or onLoadFailed and are forwarded to the callback as RESOURCE_DISK_CACHE.
 */
package app.weather;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

final class DataCacheGenerator implements DataGenerator,
        DataFetcher.DataCallback<Object> {
    private final DecodeHelper<?> helper;
    private final DataGenerator.Callback cb;

    private int sourceIdIndex;
    /**
     * Starts at -1 so the first increment in startNext selects class 0.
     */
    private int resourceClassIndex = -1;
    private CacheKey sourceKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    /**
     * Volatile so cancel, which reads it without locking, sees the latest fetcher assigned in
     * startNext.
     */
    private volatile ModelLoader.LoadData<?> loadData;
    private File cacheFile;
    private ResourceCacheKey originalKey;

    DataCacheGenerator(DecodeHelper<?> helper, DataGenerator.Callback cb) {
        this.helper = helper;
        this.cb = cb;
    }

    @Override
    public final boolean startNext() {
        List<CacheKey> sourceIds = helper.getCacheKeys();
        if (sourceIds.isEmpty()) {
            return false;
        }
        List<Class<?>> resourceClasses = helper.getRegisteredResourceClasses();
        if (resourceClasses.isEmpty()) {
            // With no resource classes, a File transcode target just reports that nothing started;
            // any other target is an error.
            if (File.class.equals(helper.getTranscodeClass())) {
                return false;
            }
            throw new IllegalStateException("Failed to find any load path from " + helper.getModelClass() + " to "
                    + helper.getTranscodeClass());
        }
        // Walk source keys and resource classes until a cached file with model loaders is found
        while (modelLoaders == null || !hasNextModelLoader()) {
            // Classes form the inner loop and source keys the outer one. With 2 keys and 3 classes
            // the pairs go (0,0), (0,1), (0,2), (1,0) and so on, and false is returned once the
            // keys run out.
            resourceClassIndex++;
            if (resourceClassIndex >= resourceClasses.size()) {
                sourceIdIndex++;
                if (sourceIdIndex >= sourceIds.size()) {
                    return false;
                }
                resourceClassIndex = 0;
            }
            CacheKey currentKey = sourceIds.get(sourceIdIndex);
            Class<?> resourceClass = resourceClasses.get(resourceClassIndex);
            //noinspection rawtypes
            Transformation transformation = helper.getTransformation(resourceClass);
            this.originalKey =
                    new ResourceCacheKey(
                            helper.getArrayPool(),
                            currentKey,
                            helper.getSignature(),
                            helper.getWidth(),
                            helper.getHeight(),
                            transformation,
                            resourceClass,
                            helper.getOptions());
            cacheFile = helper.getDiskCache().get(originalKey);
            // On a miss modelLoaders keeps its previous list, so the loop continues until a hit
            // yields a list with an unused loader.
            if (cacheFile != null) {
                this.sourceKey = currentKey;
                modelLoaders = helper.getModelLoaders(cacheFile);
                modelLoaderIndex = 0;
            }
        }

        loadData = null;
        boolean started = false;
        while (!started && hasNextModelLoader()) {
            ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
            loadData =
                    modelLoader.buildLoadData(
                            cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
            // A loader is used only if it builds load data and the helper has a load path for its
            // fetcher's data class. Otherwise the next loader is tried, and false is returned if
            // none qualifies.
            if (loadData != null
                    && helper.getLoadPath(loadData.fetcher.getDataClass()) != null) {
                loadData.fetcher.loadData(helper.getPriority(), this);
                started = true;
            }
        }
        return started;
    }

    private boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public final void onLoadFailed(@NonNull Exception e) {
        cb.onDataFetcherFailed(originalKey, e, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
    }

    @Override
    public final void cancel() {
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public final void onDataReady(Object data) {
        cb.onDataFetcherReady(sourceKey, data, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE,
                originalKey);
    }
}
