/*
 * Draws a route line and a marker on an AMap, then moves the marker along the points on the main
 * looper, one point every 500 ms. init must come first. play posts the step runnable, and each run
 * moves the marker forward one point and reschedules itself while playing. After the last point,
 * the marker returns to the first point and onPlayed fires.
 */
package com.example.taimu.utils;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a track and plays a marker along it, one point per step.
 */
public class TrajectoryUtils {

    public interface PlayPositionListener {
        void onPlayPosition(LatLng former, LatLng location);

        void onPlayed();
    }

    private static final long STEP_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<LatLng> points = new ArrayList<>();
    private Marker marker;
    private PlayPositionListener listener;
    private int position; // index of the point the marker is on
    private boolean playing;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // For example, with 3 points the runs move the marker 0→1 and then 1→2. The third run
            // finds position 2, where 2+1 ≥ 3, and ends playback.
            if (position + 1 >= points.size()) {
                // Past the last point: stop and go back to the start.
                playing = false;
                position = 0;
                marker.setPosition(points.get(0));
                if (listener != null)
                    listener.onPlayed();
                return;
            }
            LatLng former = points.get(position);
            LatLng location = points.get(++position);
            marker.setPosition(location);
            if (listener != null)
                listener.onPlayPosition(former, location);
            if (playing) {
                handler.removeCallbacks(this); // the listener may have re-started play()
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public void init(List<LatLng> points, AMap aMap, MarkerOptions markerOptions) {
        pause();
        // The points are copied so that later changes to the caller's list don't alter playback.
        // pause runs first to stop any playback on the old route.
        this.points = new ArrayList<>(points);
        position = 0;
        // With no points nothing is drawn, and play returns early because points is empty.
        if (this.points.isEmpty())
            return;
        aMap.addPolyline(new PolylineOptions().addAll(this.points).width(8f).color(0xFF1E90FF));
        marker = aMap.addMarker(markerOptions.position(this.points.get(0)));
    }

    public void play() {
        if (playing || marker == null || points.isEmpty())
            return;
        playing = true;
        // The first step runs on the next turn of the main loop, not after STEP_MILLIS.
        handler.post(step);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(step);
    }

    public boolean isPlay() {
        return playing;
    }

    public void setOnPlayPositionListener(PlayPositionListener listener) {
        this.listener = listener;
    }
}
