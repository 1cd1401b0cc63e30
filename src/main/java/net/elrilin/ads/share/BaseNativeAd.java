/*
 * Empty abstract base that marks subclasses as NativeAd and adds no behavior.
 */
package net.elrilin.ads.share;

import common.NativeAd;

public abstract class BaseNativeAd implements NativeAd {
}
