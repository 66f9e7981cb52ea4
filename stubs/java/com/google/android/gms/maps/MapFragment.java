// Stand-in for Google Play services maps: a fragment showing an in-process map. Callbacks given
// to getMapAsync get the map on the main thread once the fragment has its view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapCanvas canvas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        canvas = new MapCanvas(inflater.getContext());
        return canvas;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler.post(this::deliver);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (canvas != null) mainHandler.post(this::deliver);
    }

    private void deliver() {
        while (canvas != null && !waiting.isEmpty()) {
            waiting.remove(0).onMapReady(canvas.map);
        }
    }
}
