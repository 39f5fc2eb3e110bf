// Stand-in for Google Play services' BitmapDescriptor: names a marker image (here: a default pin hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
