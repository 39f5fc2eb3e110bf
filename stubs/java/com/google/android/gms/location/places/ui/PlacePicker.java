// Stand-in for Google Play services' PlacePicker: builds the picker's intent and reads the picked Place back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {
    /** Result-intent extra holding the picked Place. */
    public static final String EXTRA_PLACE = "selected_place";

    private PlacePicker() {
    }

    /** Null when the result intent carries no place. */
    public static Place getPlace(Intent intent, Context context) {
        return intent == null ? null : (Place) intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        /** The picker screen belongs to Play services; on a device without them no activity answers this intent. */
        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").setPackage("com.google.android.gms");
        }
    }
}
