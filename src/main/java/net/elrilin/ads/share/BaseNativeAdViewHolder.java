/*
 * RecyclerView holder for a native ad whose item view comes from a NativeAdHost. It keeps a cache
 * of ad views keyed by adapter position, with -1 as the default key. updateAdView either maps a
 * position to that default view or, when the cache is empty, clears and hides the ad container.
 */
package net.elrilin.ads.share;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import common.NativeAd;
import common.NativeAdHost;

public abstract class BaseNativeAdViewHolder<T> extends RecyclerView.ViewHolder implements NativeAd {

    private SparseArray<T> adViewCache = new SparseArray<>();
    /**
     * Held weakly, and it must be assigned by a subclass before updateAdView runs with an empty
     * cache.
     */
    protected WeakReference<ViewGroup> adContainer;

    public BaseNativeAdViewHolder(NativeAdHost nativeAdHost) {
        super(nativeAdHost.getView());
    }

    public void updateAdView(int position) {
        if (adViewCache.size() > 0) {
            // reuse the default (-1) ad view for positions without their own
            if (adViewCache.get(position) == null){
                T adView = adViewCache.get(-1);
                adViewCache.put(position, adView);
            }

        } else {
            final ViewGroup vg = adContainer.get();
            // The container may already have been collected, so it is used only if still
            // reachable.
            if (vg != null){
                vg.removeAllViews();
                vg.setVisibility(View.GONE);
            }
        }
    }

}
