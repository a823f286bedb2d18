// Stand-in for Google's maps library (play-services-maps), which needs Google Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain view holding one GoogleMap, handed at once to every getMapAsync callback. Nothing is
 * drawn. A tap (touch up) reports a map click at the point under it: the view's centre is the
 * camera target, and at zoom z one pixel is 360 / (256 * 2^z) degrees both ways.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            LatLng target = map.getCameraTarget();
            double degrees_per_pixel = 360.0 / (256.0 * Math.pow(2, map.getCameraZoom()));
            double latitude = target.latitude - (event.getY() - getHeight() / 2.0) * degrees_per_pixel;
            double longitude = target.longitude + (event.getX() - getWidth() / 2.0) * degrees_per_pixel;
            map.click(new LatLng(latitude, longitude));
        }
        return true;
    }
}
