package com.example.taimu.utils;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

public class SystemUtils {

    // Converts a raw GPS (WGS-84) point to AMap's coordinate system.
    public static LatLng GpsLatLngToAmapLatLng(double lat, double lng) {
        return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
    }
}
