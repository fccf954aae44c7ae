// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap): no map tiles. It keeps the overlays
// and the status it is given and has its MapView show the last marker and the target's coordinates.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        if (options instanceof MarkerOptions && ((MarkerOptions) options).icon != null) {
            mapView.showMarker(((MarkerOptions) options).icon.resourceId);
        }
    }

    /**
     * This jumps at once, where the SDK animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
        mapView.showStatus(mapStatus);
    }
}
