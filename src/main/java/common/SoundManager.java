/*
 * Holds one shared instance, created lazily, whose engines list records the SoundRequests that
 * have started and not yet stopped. SoundRequest.play adds itself once its player starts, and
 * SoundRequest.stop removes itself; pause, resume and clear walk the whole list.
 */
package common;

import java.util.ArrayList;
import java.util.List;

/**
 * The short sounds of the scenes that are playing (engines): sound() loads one, and pause,
 * resume and clear act on all of them.
 */
public final class SoundManager {

    public static SoundManager instance;

    public List<SoundRequest> engines = new ArrayList<>();
    public int engineCount;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static SoundManager sound() {
        return getInstance();
    }

    public SoundRequest load(String name, String folder) {
        return new SoundRequest(name, folder);
    }

    /**
     * A request already listed is not added twice, so playing one sound again keeps one entry;
     * engineCount follows the list size.
     */
    synchronized void add(SoundRequest request) {
        if (!engines.contains(request)) {
            engines.add(request);
        }
        engineCount = engines.size();
    }

    /**
     * Also reached when a non-looped sound completes; the player is released first, so nothing
     * keeps playing once the request is forgotten.
     */
    synchronized void remove(SoundRequest request) {
        request.release();
        engines.remove(request);
        engineCount = engines.size();
    }

    public static synchronized void pause() {
        for (SoundRequest request : getInstance().engines) {
            request.pause();
        }
    }

    public static synchronized void resume() {
        for (SoundRequest request : getInstance().engines) {
            request.resume();
        }
    }

    /**
     * Stops and forgets every sound.
     */
    public static synchronized void clear() {
        SoundManager manager = getInstance();
        for (SoundRequest request : manager.engines) {
            request.release();
        }
        manager.engines.clear();
        // Reset with the list, so the count still matches the list size.
        manager.engineCount = 0;
    }
}
