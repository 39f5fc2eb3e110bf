/*
 * Shows the parties from the activity's current search on a map and groups nearby markers with a
 * ClusterManager. onActivityCreated sets up the toolbar and asks the child map fragment for the
 * map. onMapReady centres the camera on the last known or next reported location, creates the
 * cluster manager, and only then calls showMapView, which needs both. showMapView runs the
 * activity's search SQL, turns each row with coordinates into a cluster item and installs a
 * two-line info window, while choosing the list option sends an event to the activity.
 */
package com.garvitro.prx.fragement;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.GPSTracker;
import com.garvitro.prx.activity.SearchActivity;
import com.garvitro.prx.db.mapper.ContactListMapper;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.MapClusterBean;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentMap extends AbstractFragment implements OnMapReadyCallback {

    /**
     * Map centre; it stays 0.0, 0.0 until a cached or newly reported location is written.
     */
    private double lat, lng;
    GoogleMap mMap;
    /**
     * Created in onMapReady; showMapView gives it the markers and routes the map's camera-idle and
     * marker-click events to it.
     */
    private ClusterManager<MapClusterBean> mClusterManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle("" + getMyActivity().getResources().getString(R.string.parties));
        getMyActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.list_backbutton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is queued rather than run immediately, so the count read next is
                // still the count before this pop. The activity finishes only when there was
                // nothing to pop.
                FragmentManager manager = getMyActivity().getSupportFragmentManager();
                manager.popBackStack();
                if (manager.getBackStackEntryCount() == 0) {
                    getMyActivity().finish();
                }
            }
        });

        setUpMap();
    }

    private void setUpMap() {
        // The layout must hold a SupportMapFragment with id map in the child fragment manager;
        // getMapAsync delivers the map to onMapReady.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
    }

    private GoogleMap getMap() {
        return mMap;
    }

    public SearchActivity getAppContext() {
        return (SearchActivity) getActivity();
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        GPSTracker tracker = GPSTracker.getTracker(getMyActivity().getMyApp());
        // Latitude is at index 0 and longitude at index 1, and null means no fix is cached.
        Double d[] = tracker.getLastBestLocation();
        // With no cached fix, the callback updates lat and lng and moves the camera when the fix
        // arrives. The camera move below uses whatever the fields hold at that moment, which start at 0.0.
        if (d == null) {
            tracker.getBestLocation(new GPSTracker.LocationCallBack() {
                @Override
                public void onLocation(Location loc) {
                    if (loc != null) {
                        lat = loc.getLatitude();
                        lng = loc.getLongitude();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
                    }
                }
            });
        } else {
            lat = d[0];
            lng = d[1];
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
        // The map and the cluster manager are both set before showMapView, which uses both.
        this.mMap = googleMap;
        mClusterManager = new ClusterManager<MapClusterBean>(getMyActivity(), mMap);
        showMapView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // action_clear is shown, while the planning and missed-parties entries are hidden on the
        // map.
        menu.findItem(R.id.action_clear).setVisible(true);
        menu.findItem(R.id.action_plan).setVisible(false);
        menu.findItem(R.id.missed_parties).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu choice, and every choice is reported as handled,
        // including ones not matched below.
        getAppActivity().hideSoftKeyboard();
        switch (item.getItemId()) {

            case R.id.action_map_list:
                hideMapView();
                break;
            default:
                break;
        }
        return true;
    }

    private void performSearch() {
        showMapView();
    }


    public SearchActivity getMyActivity() {
        return (SearchActivity)
                getActivity();
    }

    /**
     * Reads each row of the activity's current search SQL as the party list does, through
     * ContactListMapper, so that SQL must keep the list's column order.
     */
    private void showMapView() {
        SearchAdapter.SqlParam param=getMyActivity().getSqlParam();
        Cursor cursor = getDbService().executeSelect(param);
        List<MapClusterBean> aList=new ArrayList<>();
        aList.clear();
        // Rows missing latitude or longitude are skipped, and present values must parse as
        // doubles.
        while (cursor.moveToNext()) {
            ContactData bean = ContactListMapper.mapContactData(cursor);
            // The marker title joins name and clinic, then specialization and last visit date on
            // further lines, with a null clinic or specialization shown as empty; the snippet is
            // empty.
            if (bean.getLat()!=null && !bean.getLat().isEmpty() && bean.getLng()!=null && !bean.getLng().isEmpty())
            aList.add(new MapClusterBean(Double.parseDouble(bean.getLat()), Double.parseDouble(bean.getLng()), bean.getName()+" "+CommonUtils.emptyIfNull(bean.getClinicName())+"\n "+CommonUtils.emptyIfNull(bean.getSpecialization())+"\n Last Visit:"+ CommonUtils.formatDateForDisplay(bean.getLastVisitDate()), ""));

        }
        cursor.close();

        // Returning null from getInfoWindow keeps the default window frame and uses
        // getInfoContents for its body: a bold centred title over a grey snippet, so the title's
        // line breaks are shown.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(getMyActivity());
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getMyActivity());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(getMyActivity());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });

        // The cluster manager reclusters when the camera stops moving, so the items added below
        // are drawn once the camera settles, such as after the move started in onMapReady.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mClusterManager.addItems(aList);
    }

    private void hideMapView() {
        // Leaving the map is done by sending an empty EVENT bundle to the activity, not by
        // changing views here.
        getMyActivity().sendMsg(this, MsgType.EVENT, new Bundle(), true);
    }

    @Override
    protected int getResourceId() {
        return R.layout.search_fragment_map;
    }
}
