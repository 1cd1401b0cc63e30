/*
 * Tries a list of decode steps in order and returns the first resource one of them produces,
 * collecting the exception of each step that fails. A list taken from the pool holds those
 * failures during a call and is released back to the pool in finally, whether load returns or
 * throws. When no step yields a resource, one LoadFailedException carries a message naming the
 * data, resource and transcode classes plus a copy of the collected causes.
 */
package app.weather;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadPath<Data, ResourceType, Transcode> {

    private final String failureMessage;
    private final List<? extends DecodeStep<Data, ResourceType, Transcode>> decodePaths;
    private final Pools.Pool<List<Throwable>> listPool;

    public LoadPath(Class<Data> dataClass, Class<ResourceType> resourceClass, Class<Transcode> transcodeClass,
                    List<DecodeStep<Data, ResourceType, Transcode>> decodePaths, Pools.Pool<List<Throwable>> listPool) {
        this.listPool = listPool;
        // An empty list is rejected here, so load always tries at least one step.
        if (decodePaths.isEmpty()) {
            throw new IllegalArgumentException("Must not be empty.");
        }
        this.decodePaths = decodePaths;
        // Built once from simple class names, e.g. "Failed
        // LoadPath{InputStream->Bitmap->Drawable}".
        this.failureMessage = "Failed LoadPath{" + dataClass.getSimpleName() + "->" + resourceClass.getSimpleName() + "->" + transcodeClass.getSimpleName() + "}";
    }

    public final Resource load(@NonNull int width, int height, DecodeOptions options, com.bumptech.glide.load.data.a rewinder, DecodeTask.Callback callback) throws LoadFailedException {
        Object obj = this.listPool.acquire();
        WeatherHelper.checkNotNull(obj);
        List<Throwable> list = (List) obj;
        try {
            int size = this.decodePaths.size();
            Resource resource = null;
            for (int i = 0; i < size; i++) {
                DecodeStep<Data, ResourceType, Transcode> path = this.decodePaths.get(i);
                try {
                    resource = path.decode(width, height, options, rewinder, callback);
                } catch (LoadFailedException e) {
                    list.add(e);
                }
                // A step that returns null without throwing adds nothing to the list, so the final
                // exception can carry fewer causes than steps tried.
                if (resource != null) {
                    break;
                }
            }
            if (resource != null) {
                return resource;
            }
            // The causes are copied because the pooled list goes back to the pool in finally and
            // may be reused.
            throw new LoadFailedException(this.failureMessage, new ArrayList(list));
        } finally {
            this.listPool.release(list);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LoadPath{decodePaths=");
        sb.append(Arrays.toString(this.decodePaths.toArray()));
        sb.append('}');
        return sb.toString();
    }
}
