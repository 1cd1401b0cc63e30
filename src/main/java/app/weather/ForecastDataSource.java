package app.weather;

import android.content.Context;

/**
 * Data source backed by an image disk cache created from the given context.
 */
public final class ForecastDataSource extends BaseDataSource {

    public ForecastDataSource(Context context) {
        super(new ImageDiskCacheFactory(context));
    }

}
