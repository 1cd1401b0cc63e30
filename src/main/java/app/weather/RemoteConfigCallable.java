/*
 * Callable whose taskType picks one of three calls on the two stored objects. 0 runs
 * RemoteConfigFetcher.runTask and returns null, 1 returns the result of FirebaseRemoteConfig.b,
 * and any other value returns the result of ConfigCacheClient.a.
 */
package app.weather;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.concurrent.Callable;

public final class RemoteConfigCallable implements Callable {
    public final int taskType;
    public final Object first;
    public final Object second;

    /**
     * The arguments come in this order: first object, second object, then taskType. The objects
     * must have the types the chosen case casts them to, or call throws ClassCastException.
     */
    public RemoteConfigCallable(Object obj, Object obj2, int i) {
        this.taskType = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.taskType) {
            case 0:
                RemoteConfigFetcher.runTask((RemoteConfigFetcher) this.first, (Callable) this.second);
                return null;
            case 1:
                return FirebaseRemoteConfig.b((FirebaseRemoteConfig) this.first, (FirebaseRemoteConfigSettings) this.second);
            default:
                return ConfigCacheClient.a((ConfigCacheClient) this.first, (ConfigContainer) this.second);
        }
    }
}
