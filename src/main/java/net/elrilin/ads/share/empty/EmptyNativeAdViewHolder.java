/*
 * No-op ad holder that keeps the host's view, while updateAdView leaves any ad container
 * untouched.
 */
package net.elrilin.ads.share.empty;

import net.elrilin.ads.share.BaseNativeAdViewHolder;

import common.NativeAdHost;

public class EmptyNativeAdViewHolder extends BaseNativeAdViewHolder {
    public EmptyNativeAdViewHolder(NativeAdHost nativeAdHost) {
        super(nativeAdHost);
    }

    @Override
    public final void updateAdView(int position) {
    }
}
