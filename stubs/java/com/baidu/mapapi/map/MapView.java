// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView), a renderer: it draws no map. It shows
// the marker icon in the middle and, below it, the coordinates and zoom the map was moved to.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final ImageView markerView;
    private final TextView statusView;
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
        markerView = new ImageView(context);
        addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        statusView = new TextView(context);
        statusView.setTextColor(Color.DKGRAY);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    void showMarker(int resourceId) {
        markerView.setImageResource(resourceId);
    }

    void showStatus(MapStatus status) {
        statusView.setText(status.target == null ? "" : String.format(Locale.US, "%.6f, %.6f  (zoom %.0f)",
                status.target.latitude, status.target.longitude, status.zoom));
    }
}
