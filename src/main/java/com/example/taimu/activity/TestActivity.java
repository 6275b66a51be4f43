/*
 * Replays a recorded GPS track on an AMap 2D map from data passed in the intent, with
 * TrajectoryUtils moving a marker along the points. The track arrives as a JSON string whose
 * trajectory array holds coordinate pairs, and these are converted to map coordinates before the
 * player is set up. A right-hand button toggles play and pause: each position callback sets its
 * label to pause, and it goes back to play on pause or when playback ends. The first point and
 * each played position are reverse-geocoded, and the address is only logged.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.taimu.R;
import com.example.taimu.mode.TrajectoryMode;
import com.example.taimu.utils.SystemUtils;
import com.example.taimu.utils.TrajectoryUtils;
import com.google.gson.Gson;
import com.logging.core.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_test)
public class TestActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, TrajectoryUtils.PlayPositionListener {

    private AMap aMap;
    private TrajectoryUtils player;

    @ViewInject(R.id.map)
    private MapView mapView;
    private List<LatLng> points = new ArrayList<>();
    private GeocodeSearch geocodeSearch;
    private TrajectoryMode trajectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView gets onCreate before getMap; onResume, onPause, onSaveInstanceState and
        // onDestroy are passed on to it below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initTrajectory();
        setRightButton("播放", 0, this);
    }

    private void initTrajectory() {
        // Created before the try, so player is never null in onResume, onClick or onPause, even
        // when the intent data fails to parse.
        player = new TrajectoryUtils();
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        try {
            Intent intent = getIntent();
            if (intent == null) return;
            // data becomes the TrajectoryMode, which is used below only as a null check before the
            // first address search.
            trajectory = new Gson().fromJson(intent.getStringExtra("data"), TrajectoryMode.class);

            //位置信息
            JSONArray trajectorys;
            JSONObject object = new JSONObject(intent.getStringExtra("gps"));
            trajectorys = object.getJSONArray("trajectory");

            for (int i = 0; i < trajectorys.length(); i++) {
                // Elements 0 and 1 of each pair are parsed from strings and passed in that order;
                // a non-numeric value throws, which skips the rest of the loop and player.init.
                LatLng latLng = SystemUtils.GpsLatLngToAmapLatLng(
                        Double.parseDouble(trajectorys.getJSONArray(i).getString(0)),
                        Double.parseDouble(trajectorys.getJSONArray(i).getString(1)));
                points.add(latLng);
            }

            MarkerOptions markerOptions = new MarkerOptions();
            // An anchor of 0.5, 0.5 centres the marker icon on its point.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));

            player.init(points, aMap, markerOptions);
            player.setOnPlayPositionListener(TestActivity.this);
        } catch (Exception e) {
            LogPrinter.e("e: " + e.getMessage());
        }

        // Runs even if parsing failed part-way, as long as data was read and at least one point
        // was added.
        if (trajectory != null && points.size() > 0) {
            searchAddress(points.get(0).latitude, points.get(0).longitude);
        }
    }

    /**
     * 响应逆地理编码
     */
    public void searchAddress(double latitude, double longitude) {
        // Searches within 200 metres of the point, which is given in AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The label follows isPlay each time the screen returns.
        if (player.isPlay()) {
            getRightView().setText("暂停");
        } else {
            getRightView().setText("播放");
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the screen leaves the foreground.
        player.pause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.pause();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Starting playback does not change the label here; onPlayPosition sets it when the first
        // position arrives.
        if (!player.isPlay()) {
            LogPrinter.e("播放");
            player.play();
        } else {
            LogPrinter.e("暂停");
            player.pause();
            getRightView().setText("播放");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is the only branch that reads the result; 27 and 32 log network and key
        // messages, and any other code is logged as it is.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String address = result.getRegeocodeAddress().getFormatAddress();
                LogPrinter.e(address);
            } else {
                LogPrinter.e("无地址信息");

            }
        } else if (rCode == 27) {
            LogPrinter.e("地址搜索失败,请检查网络连接！");
        } else if (rCode == 32) {
            Log.d("test", "key验证无效！");
        } else {
            Log.d("test", "未知错误，请稍后重试!错误码为:" + rCode);
        }
    }

    @Override
    public void onPlayPosition(LatLng former, LatLng location) {
        getRightView().setText("暂停");
        // Each step starts one asynchronous reverse-geocode of the point being left, and its
        // address only reaches the log.
        searchAddress(former.latitude, former.longitude);
    }

    @Override
    public void onPlayed() {
        LogPrinter.e("播放完成");
        getRightView().setText("播放");
    }
}
