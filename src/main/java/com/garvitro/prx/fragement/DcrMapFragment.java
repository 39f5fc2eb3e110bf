/*
 * Fetches one user's visits for one report date from the server and plots the visited parties as
 * orange markers on a Google map. Arguments are read and the request is sent once, in
 * onActivityCreated. The map is requested in onResume, and onMapReady stores it. Parsed rows are
 * merged into DcrContact objects with their products in lstData. bindView needs both the map and
 * the data: it is called when the response is parsed and when the align button is pressed, and it
 * draws nothing while the map is still null.
 */
package com.garvitro.prx.fragement;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvitro.prx.R;
import com.garvitro.prx.activity.DcrDetailActivity;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.PartyTypeBean;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RequestParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DcrMapFragment extends AbstractFragment  implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Null until onMapReady runs; bindView checks it before drawing.
     */
    private GoogleMap googleMap;
    SupportMapFragment mapFragment;
    Date reportDate;
    Integer userId;
    /**
     * Contacts in the order their party first appears in the response.
     */
    List<DcrContact> lstData;
    Map<Integer, PartyTypeBean> partyTypes = new HashMap<>();
    public static DcrMapFragment newInstance() {
        return new DcrMapFragment();
    }

    private DcrDetailActivity getMyActivity() {
        return (DcrDetailActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments to be set; a missing userId reads as 0.
        userId = getArguments().getInt("userId");
        reportDate = CommonUtils.toDate(getArguments().getString("reportDate"));
        partyTypes.putAll(getDbService().getPartyTypesMap());
        getView().findViewById(R.id.btn_align).setOnClickListener(this);
        makeApiCall();
    }
    @Override
    public void onResume() {
        super.onResume();
        initializeMap();
    }

    private void makeApiCall() {
        // The list is made here, once per request, so a pause and resume keeps the loaded visits.
        lstData = new ArrayList<>();
        // The query sends the user id as u and the report date, formatted by CommonUtils.format,
        // as f.
        RequestParam req = new RequestParam("report/app/dcr/details/" + "?u="+ userId + "&f=" + CommonUtils.format(reportDate));
        HttpTask.Result result = new HttpTask.Result<JSONObject>() {
            @Override
            public void onException(Throwable ex) {
                // Skips the error dialog when the view is already gone.
                if (getView() == null) return;
                DialogHelper.showError(getMyActivity(),getResources().getString(R.string.error),getResources().getString(R.string.error_while_geting_data) + ex.getMessage());
            }

            @Override
            public void onComplete(JSONObject response) {
                // A reply that comes after the screen was left is dropped.
                if (getView() == null) return;
                try {
                    // Keyed by party name, so rows for the same party merge into one contact.
                    // Later rows overwrite its fields, and products from all rows accumulate. For
                    // rows A, A and "", two contacts result: A with the products of both rows, and
                    // one unnamed contact.
                    Map<String, DcrContact> _lstData = new HashMap<>();
                    JSONArray jsonArray = response.getJSONArray("responseListObject");
                    // A missing responseListObject key throws JSONException, which the catch below
                    // turns into an error dialog.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject eachData = jsonArray.getJSONObject(i);
                            String party = eachData.getString("party");
                            DcrContact contact;
                            if (StringUtils.isNotEmpty(party)) {
                                contact = _lstData.get(party);
                                if (contact == null) {
                                    contact = new DcrContact();
                                    _lstData.put(party, contact);
                                    lstData.add(contact);
                                }
                                contact.setGift(eachData.getString("gift"));
                                contact.setName(eachData.getString("party"));

                                contact.setVisitTime(eachData.getString("visittime"));
                                contact.setRemark(eachData.getString("partyremark"));
                                contact.setPartyTypeId(eachData.getInt("partytypeid"));
                                contact.setCampaign(eachData.getString("campaign"));
                                contact.setLat(eachData.getString("partyLat"));
                                contact.setLang(eachData.getString("partyLng"));
                            } else {
                                // A row with an empty party gets its own contact with no name or
                                // coordinates, so it adds to the missing GPS count in bindView.
                                contact = new DcrContact();
                                lstData.add(contact);
                            }
                            // Set from every row, so for a merged party the last row's work type,
                            // area and work-with remain.
                            contact.setWorkType(eachData.getString("worktype"));
                            contact.setWorkArea(eachData.getString("workarea"));
                            contact.setWorkWith(eachData.getString("workwith"));
                            String product = eachData.getString("product");
                            if (StringUtils.isNotEmpty(product)) {
                                // Each comma-separated name becomes its own product sharing the
                                // row's productid, rxqty, sample and remark. For example, "X,Y"
                                // with rxqty "3" gives two products, each with quantity 3.
                                String pArr[] = product.split(",");
                                for (String s : pArr) {
                                    DcrProduct dcrProduct = new DcrProduct();
                                    dcrProduct.setName(s);
                                    dcrProduct.setProductId(eachData.getInt("productid"));
                                    // A null or empty quantity becomes 0 instead of reaching
                                    // toInt.
                                    if (!eachData.isNull("rxqty")) {
                                        dcrProduct.setQty(CommonUtils.toInt(!CommonUtils.isAllEmpty(eachData.getString("rxqty"))?eachData.getString("rxqty"):"0"));
                                    } else {
                                        dcrProduct.setQty(0);
                                    }
                                    if (!eachData.isNull("sample")) {
                                        dcrProduct.setSampleQty(CommonUtils.toInt(!CommonUtils.isAllEmpty(eachData.getString("sample")) ? eachData.getString("sample") : "0"));
                                    } else {
                                        dcrProduct.setSampleQty(0);
                                    }

                                    dcrProduct.setRemarkProduct(eachData.getString("remark"));
                                    contact.addProduct(dcrProduct);
                                }
                            }
                        }
                        // Drawn once, after the whole array is parsed.
                        bindView();
                    }
                } catch (JSONException ex) {
                    DialogHelper.showError(getMyActivity(), getResources().getString(R.string.error), getResources().getString(R.string.error_while_geting_data) + ex.getMessage());
                }
            }
        };
        new PartyDeliveryHttpTask(getMyActivity(), false, true, result).execute(req);
    }

    private void bindView() {
        if (googleMap != null) {
            // Clearing first lets the align button redraw without duplicating markers.
            googleMap.clear();
            MarkerOptions mark = new MarkerOptions();
            // Starting camera target; each plotted contact replaces it, so the camera ends on the
            // last contact that has coordinates.
            LatLng latLng = new LatLng(20.5937, 78.9629);
            boolean dataDisplay = false;
            int counter = 0;
            for (DcrContact dcr : lstData) {
                // Contacts with an empty latitude or longitude get no marker and are not counted.
                if (CommonUtils.emptyIfNull(dcr.getLat()).equals("") || CommonUtils.emptyIfNull(dcr.getLang()).equals("")) {
                    continue;
                }
                // Double.parseDouble throws NumberFormatException on a coordinate that is not a
                // number.
                LatLng location = new LatLng(Double.parseDouble(dcr.getLat()), Double.parseDouble(dcr.getLang()));
                latLng = new LatLng(Double.parseDouble(dcr.getLat()), Double.parseDouble(dcr.getLang()));
                String title = "", snipet = "";
                if (dcr.getName() != null) {
                    title = CommonUtils.emptyIfNull(dcr.getName());
                }
                if (dcr.getVisitTime() != null) {
                    // The stored visit time is parsed and shown on a 12-hour clock with AM/PM as
                    // the marker snippet.
                    snipet = CommonUtils.emptyIfNull(CommonUtils.formatTime(CommonUtils.toTime(dcr.getVisitTime()), "hh:mm a"));
                }


                if (dcr.getRemark() != null) {
                    mark.position(location)
                            .title(CommonUtils.capitalizeString(title)).snippet(CommonUtils.capitalizeString(snipet));
                }
                mark.icon(BitmapDescriptorFactory
                        .defaultMarker(
                                // hue colors
                                BitmapDescriptorFactory.HUE_ORANGE));
                googleMap.addMarker(mark);
                dataDisplay = true;
                counter++;
            }
            // Moves only when at least one marker was drawn: it jumps to zoom 15 on the last
            // point, then animates to zoom 15 over 1000 ms.
            if (dataDisplay) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 1000, null);
            }
            // The toast reports contacts without coordinates. With 5 contacts and 3 plotted, it
            // shows "2" followed by the message.
            if (counter < lstData.size()) {
                getMyActivity().showAToast((lstData.size() - counter) + " " + getString(R.string.clients_s_does_not_have_gps_coordinates));
            }
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_align) {
            alignMap();
        }
    }

    /**
     * Re-running bindView redraws the markers and re-centres the camera.
     */
    private void alignMap() {
        bindView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turns off the map toolbar, which otherwise appears when a marker is tapped.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    public void initializeMap() {
        // Looks up the child map fragment by R.id.map on every resume; getMapAsync then calls
        // onMapReady, which sets googleMap.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_dcr_map;
    }
}
