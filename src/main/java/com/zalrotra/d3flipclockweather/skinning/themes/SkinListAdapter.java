/*
 * Adapter over SkinItem rows for the skin list. Each row's preview comes from another installed
 * package's resources and is cached in a map keyed by package and drawable name, so scrolling back
 * to a row reuses the drawable instead of loading it again.
 */
package com.zalrotra.d3flipclockweather.skinning.themes;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the skins: the preview drawable from the skin's package, its title and designer. The
 * previews are kept until releaseResources.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class SkinListAdapter extends ArrayAdapter {

    private final Activity activity;
    private final HashMap<String, Drawable> previews = new HashMap<>();

    SkinListAdapter(Activity activity, ArrayList skins) {
        super(activity, R.layout.skin_rowlayout, skins);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled row is reused as is; all three of its views are set below, so nothing from
        // its earlier skin stays.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.skin_rowlayout, parent, false);
        }
        SkinItem skin = (SkinItem) getItem(position);
        ((ImageView) view.findViewById(R.id.imgPreview)).setImageDrawable(getPreview(skin));
        ((TextView) view.findViewById(R.id.txtTitle)).setText(skin.title);
        ((TextView) view.findViewById(R.id.txtDesigner)).setText(skin.designer);
        return view;
    }

    private Drawable getPreview(SkinItem skin) {
        String key = skin.packageName + "/" + skin.preview;
        Drawable preview = previews.get(key);
        // A failed lookup, such as a missing package or a preview name not found (identifier 0
        // makes getDrawable throw), is not cached, so the row shows no image and the next getView
        // tries again.
        if (preview == null) {
            try {
                Resources res = activity.getPackageManager().getResourcesForApplication(skin.packageName);
                preview = res.getDrawable(res.getIdentifier(skin.preview, "drawable", skin.packageName), null);
                previews.put(key, preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return preview;
    }

    void releaseResources() {
        previews.clear();
    }
}
