/*
 * Lets the user enter a new locality as country, state, city and area, with lookup pickers for the
 * first three levels drawn from the activity's database service. createInstance hands in the
 * activity, the AreaMaster to fill and a listener. onStart fills in an unset country, state or
 * city when the database leaves an obvious choice, then shows the bean's values. Each picker
 * writes its choice into the text views and clears the levels below it, so the fields stay
 * consistent from top to bottom. Saving reads the fields back into the bean, validates them,
 * reuses a matching stored area or inserts and syncs a new one, then hands the bean to the
 * listener under the key "AREA".
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.model.AreaMaster;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CityAreaDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * The caller's own AreaMaster object: init writes defaults into it and save overwrites its
	 * fields, so the caller sees every change in place.
	 */
	AreaMaster			bean;
	TextView			tvCountry, tvState, tvCity, tvArea;
	OnDataChangeListener	listener;
	/**
	 * Activity passed to createInstance, used for database access and logging; getMyActivity
	 * instead casts whatever activity the fragment is attached to.
	 */
	private AbstractActivity	context;
	
	/**
	 * The fields are assigned directly rather than through an arguments Bundle, so they exist only
	 * on this instance.
	 */
	public static CityAreaDialog createInstance(AbstractActivity context, AreaMaster bean, OnDataChangeListener listener) {
		
		CityAreaDialog dialog = new CityAreaDialog();
		
		dialog.context = context;
		dialog.bean = bean;
		dialog.listener = listener;
		return dialog;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance outlives rotation, but one that the system re-creates after a
		// process restore has lost what createInstance set, so it closes; the user opens it again.
		if (bean == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().setTitle(getResources().getString(R.string.add_area));
		View v = inflater.inflate(R.layout.add_city_area_dialog, container);
		v.findViewById(R.id.btnSave).setOnClickListener(this);
		tvCountry = (TextView) v.findViewById(R.id.txtCountry);
		tvState = (TextView) v.findViewById(R.id.txtState);
		tvCity = (TextView) v.findViewById(R.id.txtCity);
		tvArea = (TextView) v.findViewById(R.id.txtArea);
		// Keeps this instance, with bean, context and listener, across configuration changes.
		setRetainInstance(true);
		
		v.findViewById(R.id.imgSearchCountry).setOnClickListener(this);
		v.findViewById(R.id.imgSearchState).setOnClickListener(this);
		v.findViewById(R.id.imgSearchCity).setOnClickListener(this);
		// The area has no picker here, so the user types it by hand.
		v.findViewById(R.id.imgSearchArea).setVisibility(View.GONE);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// init runs on every onStart, so coming back to the dialog rewrites all four fields from
		// the bean and replaces any text typed but not yet saved.
		init();
	}
	
	/**
	 * Each field is enabled only if the activity grants the matching ADD_ permission, and defaults
	 * are then derived top-down from the database.
	 */
	private void init() {
		((TextView) getView().findViewById(R.id.txtCountry)).setEnabled(getMyActivity().hasAccess("ADD_COUNTRY"));
		((TextView) getView().findViewById(R.id.txtState)).setEnabled(getMyActivity().hasAccess("ADD_STATE"));
		((TextView) getView().findViewById(R.id.txtCity)).setEnabled(getMyActivity().hasAccess("ADD_CITY"));
		((TextView) getView().findViewById(R.id.txtArea)).setEnabled(getMyActivity().hasAccess("ADD_AREA"));
		// With no country set, the first stored country is taken even when there are several; e.g.
		// [India, Nepal] gives India.
		if (CommonUtils.isEmpty(bean.getCountry())) {
			List<String> countries = context.getDbService().getCountry();
			if (countries.size() > 0) {
				bean.setCountry(countries.get(0));
			}
		}
		// A state is filled only when the country has exactly one; with three states the field
		// stays empty and the city step below is skipped.
		if (!CommonUtils.isEmpty(bean.getCountry()) && CommonUtils.isEmpty(bean.getState())) {
			List<AreaMaster> states = context.getDbService().getState(bean.getCountry());
			if (states.size() == 1) {
				bean.setState(states.get(0).getValue());
			}
		}
		// A city is filled only when country and state are both known and exactly one city matches
		// them.
		if (!CommonUtils.isEmpty(bean.getState()) && !CommonUtils.isEmpty(bean.getCountry()) && CommonUtils.isEmpty(bean.getCity())) {
			List<AreaMaster> cities = context.getDbService().getCity(bean.getCountry(), bean.getState());
			if (cities.size() == 1) {
				bean.setCity(cities.get(0).getValue());
			}
		}
		((TextView) getView().findViewById(R.id.txtState)).setText(CommonUtils.emptyIfNull(bean.getState()));
		((TextView) getView().findViewById(R.id.txtCountry)).setText(CommonUtils.emptyIfNull(bean.getCountry()));
		((TextView) getView().findViewById(R.id.txtCity)).setText(CommonUtils.emptyIfNull(bean.getCity()));
		((TextView) getView().findViewById(R.id.txtArea)).setText(CommonUtils.emptyIfNull(bean.getValue()));
	}
	
	public AbstractActivity getMyActivity() {
		return (AbstractActivity) getActivity();
	}
	
	/**
	 * Checks country, state, city and area in that order and stops at the first empty one, so only
	 * one field gets focus and an error at a time. StringUtils.isEmpty treats null and "" as
	 * empty, but text made only of spaces passes.
	 */
	private boolean check(AreaMaster bean) {
		getMyActivity().hideSoftKeyboard();
		if (StringUtils.isEmpty(bean.getCountry())) {
			tvCountry.requestFocus();
			tvCountry.setError(getResources().getString(R.string.missing_country));
			return false;
		} else if (StringUtils.isEmpty(bean.getState())) {
			tvState.requestFocus();
			tvState.setError(getResources().getString(R.string.missing_state));
			return false;
		} else if (StringUtils.isEmpty(bean.getCity())) {
			tvCity.requestFocus();
			tvCity.setError(getResources().getString(R.string.missing_city));
			return false;
		} else if (StringUtils.isEmpty(bean.getValue())) {
			tvArea.requestFocus();
			tvArea.setError(getResources().getString(R.string.missing_place));
			return false;
		}
		return true;
		
	}

	private void save() {
		// The id and remote id are cleared first so that ids the incoming bean already carried are
		// not kept; they come back only from a matching stored area or a new insert.
		bean.setId(null);
		bean.setRemoteId(0);
		bean.setCountry(CommonUtils.getString((TextView) getView().findViewById(R.id.txtCountry)));
		bean.setState(CommonUtils.getString((TextView) getView().findViewById(R.id.txtState)));
		bean.setValue(CommonUtils.getString((TextView) getView().findViewById(R.id.txtArea)));
		bean.setCity(CommonUtils.getString((TextView) getView().findViewById(R.id.txtCity)));
		if (check(bean)) {
			// Lowercases and then uppercases only the first character, so "NEW DELHI" becomes "New
			// delhi"; the duplicate search below uses these normalised names.
			bean.setCity(StringUtils.capitalize(bean.getCity().toLowerCase()));
			bean.setValue(StringUtils.capitalize(bean.getValue().toLowerCase()));
			bean.setState(StringUtils.capitalize(bean.getState().toLowerCase()));
			bean.setCountry(StringUtils.capitalize(bean.getCountry().toLowerCase()));
			bean.setType("Locality");
			// Looks for an area with the same name, ignoring case, in the same country, state and
			// city; on a match its id and remote id are reused and nothing is inserted.
			List<AreaMaster> places = context.getDbService().getPlaces(bean.getCountry(), bean.getState(), bean.getCity());
			for (AreaMaster place : places) {
				if (StringUtils.equalsIgnoreCase(place.getValue(), bean.getValue())) {
					bean.setId(place.getId());
					bean.setRemoteId(place.getRemoteId());
					break;
				}
			}
			// True when nothing matched, and also when the match had a remote id of zero or below,
			// in which case a new record is created anyway.
			if (bean.getRemoteId() <= 0) {
				bean.setRemoteId(context.getDbService().generateRemoteID("area"));
				// Nulled again because a match with a non-positive remote id may have set it; sync
				// and the log then read the id the insert left on the bean.
				bean.setId(null);
				context.getMyApp().log("Creating new Area " + bean);
				context.getDbService().insertUpdateAreaMaster(bean);
				context.getDbService().sync("area", bean.getId());
				context.getMyApp().log("new Area Id " + bean.getId());
			}
			// The listener gets the bean under "AREA" for both a reused and a newly inserted area.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("AREA", bean);
			listener.refresh(map);
			getDialog().dismiss();
		}
	}
	
	/**
	 * The state and city pickers filter by the text currently shown in the fields, not by the
	 * bean.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgSearchCountry:
			showCountries();
			break;
		case R.id.imgSearchState:
			showStates(CommonUtils.getString(tvCountry));
			break;
		case R.id.imgSearchCity:
			showCities(CommonUtils.getString(tvCountry), CommonUtils.getString(tvState));
			break;
		case R.id.imgSearchArea:
			showAreas(CommonUtils.getString(tvCountry), CommonUtils.getString(tvState), CommonUtils.getString(tvCity));
			break;
		case R.id.btnSave:
			save();
			break;
		}
	}

	/**
	 * A single stored country is filled in directly and the state step follows at once; otherwise
	 * the user picks from a list. Picking clears state, city and area before moving on to states.
	 */
	private void showCountries() {
		final List<String> countries = getMyActivity().getDbService().getCountry();
		if (countries.size() == 1) {
			tvCountry.setText(CommonUtils.capitalizeString((countries.get(0))));
			showStates(countries.get(0));
			return;
		}
		String[] arry = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			arry[i] = CommonUtils.capitalizeString(countries.get(i));
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_country)).setSingleChoiceItems(arry, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvCountry.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(countries.get(which))));
				tvState.setText("");
				tvCity.setText("");
				tvArea.setText("");
				showStates(countries.get(which));
				removeError();
			}
		}).create().show();
	}
	
	/**
	 * A single state is filled in without clearing city or area; from a list, the choice clears
	 * city and area and chains into the city picker.
	 */
	private void showStates(String value) {
		final List<AreaMaster> states = getMyActivity().getDbService().getState(value);
		if (states.size() == 1) {
			tvState.setText(CommonUtils.capitalizeString(states.get(0).getValue()));
			return;
		}
		String[] arry = new String[states.size()];
		for (int i = 0; i < states.size(); i++) {
			arry[i] = CommonUtils.capitalizeString(CommonUtils.emptyIfNull(states.get(i).getValue()));
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_state)).setSingleChoiceItems(arry, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvState.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(states.get(which).getValue())));
				tvCity.setText("");
				tvArea.setText("");
				// Country and state are read back from the fields, so the city lookup uses the
				// capitalised text shown there.
				showCities(CommonUtils.getString(tvCountry), CommonUtils.getString(tvState));
				removeError();
			}
			
		}).create().show();
	}
	
	/**
	 * No cities shows a toast and changes nothing. Exactly one fills city, country and state from
	 * that record, clears the area and returns. Several open a list whose choice sets the same
	 * fields.
	 */
	private void showCities(String country, String state) {
		final List<AreaMaster> cities = getMyActivity().getDbService().getCity(country, state);
		if (cities.size() == 0) {
			getMyActivity().showAToast(getString(R.string.no_city_found));
			return;
		} else if (cities.size() == 1) {
			tvCity.setText(CommonUtils.capitalizeString(cities.get(0).getValue()));
			tvCountry.setText(CommonUtils.capitalizeString(cities.get(0).getCountry()));
			tvState.setText(CommonUtils.capitalizeString(cities.get(0).getState()));
			tvArea.setText("");
			removeError();
			return;
		}
		String[] arry = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			arry[i] = CommonUtils.capitalizeString(CommonUtils.emptyIfNull(cities.get(i).getValue()));
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_city)).setSingleChoiceItems(arry, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvArea.setText("");
				tvCountry.setText(CommonUtils.capitalizeString(cities.get(which).getCountry()));
				tvState.setText(CommonUtils.capitalizeString(cities.get(which).getState()));
				tvCity.setText(CommonUtils.capitalizeString(cities.get(which).getValue()));
				removeError();
			}
		}).create().show();
	}
	
	/**
	 * Works like showCities one level deeper: a single match or a picked entry fills all four
	 * fields, including the area name.
	 */
	private void showAreas(String country, String state, String city) {
		final List<AreaMaster> areas = getMyActivity().getDbService().getPlaces(country, state, city);
		if (areas.size() == 0) {
			getMyActivity().showAToast(getString(R.string.no_area_found));
			return;
		} else if (areas.size() == 1) {
			tvCountry.setText(CommonUtils.capitalizeString(areas.get(0).getCountry()));
			tvState.setText(CommonUtils.capitalizeString(areas.get(0).getState()));
			tvCity.setText(CommonUtils.capitalizeString(areas.get(0).getCity()));
			tvArea.setText(CommonUtils.capitalizeString(areas.get(0).getValue()));
			removeError();
			return;
		}
		String[] arry = new String[areas.size()];
		for (int i = 0; i < areas.size(); i++) {
			arry[i] = CommonUtils.capitalizeString(areas.get(i).getValue());
		}
		new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.select_area)).setSingleChoiceItems(arry, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tvCountry.setText(CommonUtils.capitalizeString(areas.get(which).getCountry()));
				tvState.setText(CommonUtils.capitalizeString(areas.get(which).getState()));
				tvCity.setText(CommonUtils.capitalizeString(areas.get(which).getCity()));
				tvArea.setText(CommonUtils.capitalizeString(areas.get(which).getValue()));
				removeError();
			}
		}).create().show();
	}
	
	/**
	 * Clears the errors from check on all four fields; each picker calls it after changing the
	 * fields.
	 */
	private void removeError() {
		tvCountry.setError(null);
		tvState.setError(null);
		tvCity.setError(null);
		tvArea.setError(null);

	}
	
}
