/*
 * One carousel page that inflates a detail layout and fills its image, title and subtitle from the
 * fragment's arguments. The whole page is made clickable through a CarouselClickListener that
 * receives this fragment.
 */
package com.zalrotra.weatherinterface.carouselview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import common.CarouselClickListener;

public class ViewPagerCarouselFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the carousel page layout.
        View rootView = inflater.inflate(R.layout.premium_carousel_detail_page, container, false);

        // Display the image, title and subtitle specified by the fragment's arguments.
        ImageView img = rootView.findViewById(R.id.iv_carousel_image);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        TextView txtSubtitle = rootView.findViewById(R.id.txtSubtitle);

        // Arguments must be set before the view is created, or getArguments() is null; missing
        // keys fall back to the trans drawable and empty strings.
        img.setImageResource(getArguments().getInt("image_resource_id", R.drawable.trans));
        txtTitle.setText(getArguments().getString("image_title", ""));
        txtSubtitle.setText(getArguments().getString("image_subtitle", ""));
        // The listener gets this fragment rather than a position, so it has to work out the page
        // from the fragment itself.
        rootView.setOnClickListener(new CarouselClickListener(this));

        return rootView;
    }
}
