/*
 * Lets the user pick a place from Google Places autocomplete suggestions and returns the place's
 * coordinates, address, name and phone to the calling activity. doCreate builds an auto-managed
 * GoogleApiClient with the geo data API and attaches the suggestion adapter only when the device
 * is online. The adapter gets the client in onConnected and loses it in onConnectionSuspended.
 * Tapping a suggestion looks the place up by its id, and mUpdatePlaceDetailsCallback puts the
 * details into the result intent, disconnects the client and finishes the activity.
 */
package com.garvitro.prx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.garvitro.prx.R;
import com.garvitro.prx.util.general.HttpUtils;
import com.garvitro.prx.util.general.PlaceArrayAdapter;

public class AddAreaActivity extends AbstractActivity implements
		GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
	

	private static final String LOG_TAG = "MainActivity";
	private static final int GOOGLE_API_CLIENT_ID = 0;
	private AutoCompleteTextView mAutocompleteTextView;
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Fixed rectangle, south-west then north-east corner, handed to PlaceArrayAdapter as its
	 * bounds when the adapter is built below.
	 */
	private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
			new LatLng(37.398160, -122.180831), new LatLng(37.430610,
					-121.972090));
	private PlaceArrayAdapter mPlaceArrayAdapter;

	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.add_area);
		
		

		initToolBar((Toolbar) findViewById(R.id.my_awesome_toolbar),
				getResources().getString(R.string.add_area));

		

		// enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
		// and sends failures to onConnectionFailed; connection callbacks come back to this
		// activity.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Places.GEO_DATA_API).enableAutoManage(this,
				GOOGLE_API_CLIENT_ID, this).addConnectionCallbacks(this)
				.build();

		mAutocompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);

		// Suggestions start only after two typed characters.
		mAutocompleteTextView.setThreshold(2);

		 mAutocompleteTextView
		 .setOnItemClickListener(mAutocompleteClickListener);

		// The adapter is created without a client; it receives one only in onConnected.
		mPlaceArrayAdapter = new PlaceArrayAdapter(this,
				android.R.layout.simple_list_item_1, BOUNDS_MOUNTAIN_VIEW, null);

		// When offline the adapter is never set, so the field shows no suggestions for the rest of
		// this screen's life, even if the network returns later.
		if (HttpUtils.isOnline(this)) {
			mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
		} else {
			Toast.makeText(
					AddAreaActivity.this,
					getResources().getString(R.string.check_internet_connection),
					Toast.LENGTH_SHORT).show();
		}

	}




	/**
	 * Receives the details of the chosen place and ends the screen with them as the activity
	 * result.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed lookup releases the buffer and returns without a result, leaving the screen
            // open so the user can pick again.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            // A lookup by a single id is read through its first entry only.
            final Place place = places.get(0);
            			
            Intent returnIntent = new Intent();
            // Latitude and longitude are stored as strings, not doubles, so a caller must parse
            // them back.
            returnIntent.putExtra("lat", ""+ place.getLatLng().latitude);
            returnIntent.putExtra("lng", ""+ place.getLatLng().longitude);
            returnIntent.putExtra("address", place.getAddress().toString());
            returnIntent.putExtra("name", place.getName().toString());
            
            // Phone may be null for a place; an empty string is stored instead so the extra is
            // always present.
            returnIntent.putExtra("phone", place.getPhoneNumber() != null ? place.getPhoneNumber().toString() : "");
            // The buffer is released only after every field has been copied out of the place.
            places.release();
          
            setResult(RESULT_OK, returnIntent); 
            
            // Disconnecting here happens before finish, so no further callbacks reach a closing
            // activity.
            mGoogleApiClient.disconnect();
            
            AddAreaActivity.this.finish();
        }
    };
	
    private AdapterView.OnItemClickListener mAutocompleteClickListener
    = new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Maps the tapped row back to its place id through the adapter item at that position; the
    // detail request then runs asynchronously on the shared client.
    final String placeId = String.valueOf(mPlaceArrayAdapter.getItem(position).placeId);

    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
    placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
}
};
	

	@Override
	public void onConnected(Bundle connectionHint) {
		// The adapter can only query suggestions once it holds a connected client.
		mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
		Log.i(LOG_TAG, "Google Places API connected.");

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(LOG_TAG, "Google Places API connection failed with error code: "
				+ result.getErrorCode());

		// The toast appends the raw numeric error code to the localized message.
		Toast.makeText(
				this,
				getResources().getString(
						R.string.google_places_api_connection_failed_with_error_code)
						+ result.getErrorCode(), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Clearing the client stops the adapter from using a suspended connection until
		// onConnected runs again.
		mPlaceArrayAdapter.setGoogleApiClient(null);
		Log.e(LOG_TAG, "Google Places API connection suspended.");
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

}
