// Stand-in for Google Play services' GeoDataApi: the Places service is absent here, so every lookup fails.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {
    /** CommonStatusCodes.API_NOT_CONNECTED: a client that cannot connect gets this for every call. */
    private static final int API_NOT_CONNECTED = 17;

    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return new PendingResult<>(new PlaceBuffer(new Status(API_NOT_CONNECTED), Collections.<Place>emptyList()));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(API_NOT_CONNECTED), Collections.<AutocompletePrediction>emptyList()));
    }
}
