/*
 * Collects ad settings through a nested Builder and later finds the view group that will hold the
 * ad inside the host activity. A caller creates a Builder with a lifecycle owner, sets the
 * activity reference and container view id on it, then calls build. The AdContainer constructor
 * copies the owner, activity reference and container id out of the builder through the builder's
 * static accessors. getContainer resolves the id against the activity only when it is called, so
 * the id must be set and the activity still reachable at that moment.
 */
package app.weather;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

public final class AdContainer {

    /**
     * Weak, so the activity can be collected while this object lives; getContainer then throws
     * instead of returning a view.
     */
    private final WeakReference<Activity> activityRef;
    private final LifecycleOwner lifecycleOwner;
    private final int containerId;

    /**
     * Only lifecycleOwner, activityRef and containerId are kept from the builder; the remaining
     * accessor calls return nothing that is stored here.
     */
    AdContainer(Builder builder) {
        this.lifecycleOwner = Builder.getLifecycleOwner(builder);
        this.activityRef = Builder.getActivityRef(builder);
        this.containerId = Builder.getContainerId(builder);
        Builder.readAdUnitId(builder);
        Builder.readAdTag(builder);
        Builder.readLayoutId(builder);
        Builder.readListener(builder);
        Builder.getRefreshInterval(builder);
    }

    /**
     * Throws IllegalStateException when no container id was set (0 is the builder's default) or
     * when the activity is gone; otherwise returns whatever findViewById gives, which is null if
     * the id is not in the activity's current layout.
     */
    public final ViewGroup getContainer() {
        if (this.containerId == 0) {
            throw new IllegalStateException("viewGroup not attached to the Ad.");
        }
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference.get() != null) {
            return (ViewGroup) weakReference.get().findViewById(this.containerId);
        }
        throw new IllegalStateException("Ad not attached to an activity.");
    }

    public static final class Builder {

        private final LifecycleOwner lifecycleOwner;
        private WeakReference<Activity> activityRef;
        private int layoutId = -100;
        private String adTag;
        private AdEventListener listener;
        private Long refreshInterval = 60L;
        /**
         * Stays 0 until setContainerId or setLayoutId is called, and 0 makes getContainer throw.
         */
        private int containerId;
        private String adUnitId;

        /**
         * The lifecycle owner is the only value fixed at construction; everything else is set
         * through the setters before build.
         */
        public Builder(LifecycleOwner lifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner;
        }

        static WeakReference getActivityRef(Builder builder) {
            return builder.activityRef;
        }

        static void readLayoutId(Builder builder) {
            int layoutId = builder.layoutId;
        }

        static Long getRefreshInterval(Builder builder) {
            return builder.refreshInterval;
        }

        static LifecycleOwner getLifecycleOwner(Builder builder) {
            return builder.lifecycleOwner;
        }

        static void readAdTag(Builder builder) {
            String adTag = builder.adTag;
        }

        static void readListener(Builder builder) {
            AdEventListener listener = builder.listener;
        }

        static void readAdUnitId(Builder builder) {
            String adUnitId = builder.adUnitId;
        }

        static int getContainerId(Builder builder) {
            return builder.containerId;
        }

        public final AdContainer build() {
            return new AdContainer(this);
        }

        /**
         * Returns the builder for chaining, as do setAdUnitId, setPlacement, setContainerId and
         * setLayoutId; setRefreshInterval, setAdTag and setListener return void and cannot be
         * chained.
         */
        public final Builder setActivity(WeakReference activityRef) {
            this.activityRef = activityRef;
            return this;
        }

        public final void setRefreshInterval(long refreshInterval) {
            this.refreshInterval = refreshInterval;
        }

        public final void setAdTag(String adTag) {
            this.adTag = adTag;
        }

        /**
         * A null listener is ignored, so a listener set earlier stays in place.
         */
        public final void setListener(AdEventListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
        }

        public final Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        /**
         * Placement and ad unit id share one field, so whichever of the two setters runs last
         * wins.
         */
        public final Builder setPlacement(String placement) {
            return setAdUnitId(placement);
        }

        public final Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * Another name of setContainerId: the callers pass the id of the view that holds the ad.
         */
        public final Builder setLayoutId(int containerId) {
            return setContainerId(containerId);
        }
    }
}
