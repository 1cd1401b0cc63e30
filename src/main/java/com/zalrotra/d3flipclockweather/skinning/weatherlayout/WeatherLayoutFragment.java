/*
 * Shows a vertical list backed by WeatherLayoutAdapter whose rows can be reordered by dragging.
 * onCreateView builds a bare RecyclerView, and onViewCreated wires it to the adapter and to an
 * ItemTouchHelper driven by ItemMoveCallback. The fragment passes itself to the adapter as the
 * DragStartListener, so rows start drags through startDrag.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherlayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.DragStartListener;
import common.ItemMoveCallback;
import common.WeatherLayoutAdapter;

public class WeatherLayoutFragment extends Fragment implements DragStartListener {

    private ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
            // container is dereferenced, so this fragment must be added into a parent view; a null
            // container throws.
            return new RecyclerView(container.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WeatherLayoutAdapter adapter = new WeatherLayoutAdapter(getActivity(), this);

        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public final void startDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper exists only after onViewCreated, so the adapter must call this only once the
        // list view has been created.
        touchHelper.startDrag(viewHolder);
    }
}
