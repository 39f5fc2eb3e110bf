/*
 * Feeds an AutoCompleteTextView with place suggestions. The adapter's Filter calls getPredictions
 * on the filter's worker thread. That call blocks on the Places API and copies each prediction
 * into a PlaceAutocomplete. publishResults then runs on the UI thread and swaps in the new list.
 * getCount and getItem read that list instead of the ArrayAdapter's own storage, so items added
 * through the inherited add methods are not shown.
 */
package com.garvitro.prx.util.general;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Autocomplete adapter over Google Places predictions for the typed text, biased to the given
 * bounds. Nothing is suggested until a connected GoogleApiClient is set.
 */
public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = "PlaceArrayAdapter";
    /**
     * Not final because it is set after construction; it is read on the filter's worker thread.
     */
    private GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    /**
     * The whole list is replaced on each published result and is never changed in place.
     */
    private List<PlaceAutocomplete> mResultList = new ArrayList<>();

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Runs on the filter's worker thread. Returns null when there is no client or the lookup
     * fails.
     */
    private List<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient == null) {
            return null;
        }
        // await blocks the worker thread for up to 60 seconds. A timeout comes back as a
        // non-success status and takes the error branch below.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            Log.e(TAG, "Error getting place predictions: " + buffer.getStatus().toString());
            // The buffer must be released on every path, including this early return.
            buffer.release();
            return null;
        }
        List<PlaceAutocomplete> result = new ArrayList<>(buffer.getCount());
        for (AutocompletePrediction prediction : buffer) {
            // getFullText(null) gives the text without style spans. The values are copied out here
            // because the buffer's contents are no longer usable after release.
            result.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        buffer.release();
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With a null constraint, or when the lookup returns null, the results stay empty
                // with count 0.
                if (constraint != null) {
                    List<PlaceAutocomplete> list = getPredictions(constraint);
                    if (list != null) {
                        results.values = list;
                        results.count = list.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On a count of 0, mResultList keeps its previous entries and the view is only
                // told the data is invalidated.
                if (results != null && results.count > 0) {
                    mResultList = (List<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * One suggestion: the place id to look details up with, and the text shown in the list.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The ArrayAdapter shows this text in each row, and the AutoCompleteTextView puts it
            // into the field when a row is picked.
            return description.toString();
        }
    }
}
