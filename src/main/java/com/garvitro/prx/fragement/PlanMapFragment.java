/*
 * Places the hosting PlanMapActivity's plan locations on a Google map. onResume looks up the child
 * map fragment and asks for the map asynchronously; onMapReady stores it and draws. bindView does
 * nothing until a map is stored, then redraws every marker and centres on the first plan that has
 * coordinates. The align button triggers the same redraw.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.PlanMapActivity;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.util.general.CommonUtils;

public class PlanMapFragment extends AbstractFragment implements View.OnClickListener, OnMapReadyCallback {

    SupportMapFragment mapFragment;

    private GoogleMap googleMap;

    private PlanMapActivity getMyActivity() {
        return (PlanMapActivity) getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.btn_align).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is requested on every resume; the bindView right after it draws only if a map
        // was already stored, otherwise onMapReady draws later.
        initializeMap();
        bindView();
    }

    private void bindView() {
        if (googleMap != null) {
            boolean hasfound = false;
            // Clearing first keeps repeated redraws from piling duplicate markers on the map.
            googleMap.clear();
            LatLng latLng = null;
            LatLng firstLocation = null;
            String title = null;
            for (TourPlan.PlanDetail p : getMyActivity().getPlans()) {
                // A plan is skipped when either coordinate is null or empty.
                if (!CommonUtils.emptyIfNull(p.getLat()).equals("") && !CommonUtils.emptyIfNull(p.getLng()).equals("")) {
                    hasfound = true;
                    latLng = new LatLng(CommonUtils.asDouble(p.getLat()), CommonUtils.asDouble(p.getLng()));
                    title = p.getTitle();
                    googleMap.addMarker(new MarkerOptions().position(latLng)
                            .title(title).snippet(p.getAddress()));
                    if (firstLocation == null)
                        firstLocation = latLng;
                }

            }
            if (!hasfound) {
                // When no plan has coordinates, only a toast appears and the camera is left where
                // it was.
                getMyActivity().showAToast("No Location Found !! ");
            } else {
                // Zoom 18 is close street level, centred on the first located plan in list order.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLocation, 18));
            }


        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_align) {
            alignMap();
        }
    }

    private void alignMap() {
        bindView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Hides the toolbar the map would otherwise show when a marker is tapped.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        bindView();
    }

    public void initializeMap() {
        // The inflated fragment_plan_map layout must hold a SupportMapFragment with id map, or
        // this cast and call fail.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_plan_map;
    }
}
