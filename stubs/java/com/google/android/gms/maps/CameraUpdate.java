// Stand-in for Google Play services' CameraUpdate: a change of camera target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /**
     * Zoom is clamped to a fixed 2 to 21 here, while the real map uses its own limits.
     */
    CameraPosition apply(CameraPosition current) {
        float z = zoom != null ? zoom : current.zoom + zoomBy;
        return new CameraPosition(target != null ? target : current.target, Math.max(2f, Math.min(21f, z)));
    }
}
