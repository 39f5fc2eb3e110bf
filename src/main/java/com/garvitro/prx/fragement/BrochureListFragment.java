/*
 * Shows the brochures that match the current contact's tags and lets the user tick individual
 * brochure files. From that selection it opens them in a gallery, shares them by email, or starts
 * downloads. On creation, the contact's specialization, qualification and party-data tags decide
 * which brochures remain, and their ids are kept in taggedIds. That set is reapplied on every
 * later reload, both by the search filter and by the 30-second auto-refresh that runs while
 * downloads are pending. selectedlst is the shared selection of file ids, written by row
 * checkboxes and item taps and read by the view button, the share menu and the mail builder.
 * Opening the gallery records brochureId and startTime, which onActivityResult turns into a
 * stored, synced tracking record.
 */
package com.garvitro.prx.fragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.BrochureListActivity;
import com.garvitro.prx.activity.GallaryActivity;
import com.garvitro.prx.activity.SyncService;
import com.garvitro.prx.model.BrochureBean;
import com.garvitro.prx.model.BrochureFileBean;
import com.garvitro.prx.model.BrochureTracking;
import com.garvitro.prx.model.ContactData;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.HttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles list taps, the view-brochures button and search-box typing itself; the host must be a
 * BrochureListActivity, since getMyActivity and getAppContext cast the activity to that type.
 */
public class BrochureListFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, TextWatcher {

	BrochureAdapter bAdapter;
	/**
	 * Remote id of the brochure last opened in the gallery; trackTime writes a record only when it
	 * is above zero, and it is saved and restored with the instance state.
	 */
	@SuppressWarnings("unused")
	private int brochureId;
	JSONArray lst;
	/**
	 * Wall-clock millis at which the gallery was last opened, passed to it as "df" and used as the
	 * start of the tracked viewing time.
	 */
	private long startTime;
	String tdate;
	int partyId;
	boolean share;
	ContactData contactData;
	/**
	 * Ids of the brochure files the user has selected, shared by the row checkboxes, item taps,
	 * the view button and the mail builder, and passed to the gallery as a Serializable extra.
	 */
	List<Integer> selectedlst;
	/**
	 * Local ids of the brochures that passed the contact's tag filter on creation; tagged()
	 * reapplies this set to every later reload from the database.
	 */
	List<Integer> taggedIds = new ArrayList<Integer>();
	int sequenceCounter = 1;
	Menu menu;
	boolean hasPendingDownload;

	@Override
	protected int getResourceId() {
		return R.layout.brochure_list;
	}

	public BrochureListActivity getMyActivity() {
		return (BrochureListActivity) getActivity();
	}

	/**
	 * Builds the screen in a fixed order: the contact id is resolved first because it selects the
	 * contact whose tags filter the list, and the filter runs before the adapter is built so
	 * taggedIds and the shown rows agree.
	 */
	@SuppressWarnings("unused")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		getAppContext().initToolBar(getView(), getResources().getString(R.string.brochure_list));
		setHasOptionsMenu(true);
		selectedlst = new ArrayList<Integer>();
		EditText txtSearch = (EditText) getView().findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);
		// Saved state wins over fragment arguments, so a recreated fragment keeps the contact it
		// was opened for; with neither, the id is 0.
		if (savedInstanceState != null) {
			partyId = savedInstanceState.getInt("contactid");
		} else if (getArguments() != null) {
			partyId = getArguments().getInt("contactid");
		} else {
			partyId = 0;
		}
		contactData = getDbService().getContactByRemoteId(partyId);
		List<String> selectedTagLst = new ArrayList<String>();
		final List<BrochureBean> brochureLst = getDbService().getBrochure();

		// With no contact the tag list stays empty, so every brochure that carries tags is removed
		// below and only untagged ones remain.
		if (contactData != null) {
			if (!CommonUtils.isEmpty(contactData.getSpecialization())) {
				selectedTagLst.add(contactData.getSpecialization().toUpperCase());
			}
			if (!CommonUtils.isEmpty(contactData.getQualification())) {
				selectedTagLst.add(contactData.getQualification().toUpperCase());
			}
			if (!CommonUtils.isEmpty(contactData.getPartyData())) {
				getClientTags(contactData.getPartyData(), selectedTagLst);
			}
		}
		// A brochure with an empty tag is always kept; a tagged one is kept when any of its
		// comma-separated tags, upper-cased, is in the contact's tag list. Example: specialization
		// "cardio" gives "CARDIO", so a brochure tagged "Cardio,Ortho" stays and one tagged
		// "Derma" is removed.
		Iterator<BrochureBean> itr = brochureLst.iterator();
		while (itr.hasNext()) {
			BrochureBean BrochureBean = itr.next();
			if (!CommonUtils.isEmpty(BrochureBean.getTag())) {
				String tagLst[] = StringUtils.split(BrochureBean.getTag(), ",");
				boolean found = false;
				for (String temp : tagLst) {
					if (selectedTagLst.contains(temp.toUpperCase())) {
						found = true;
						break;
					}
				}
				if (!found)
					itr.remove();
			}
		}
		// Records the survivors' ids so searches and auto-refresh, which reload from the database,
		// show the same subset.
		for (BrochureBean b : brochureLst) {
			taggedIds.add(b.getId());
		}

		bAdapter = new BrochureAdapter(getAppContext(), R.layout.list_brochure_item, brochureLst);

		getView().findViewById(R.id.btnViewBrochures).setOnClickListener(this);

		ListView lst = (ListView) getView().findViewById(R.id.lstBrochure);
		lst.setDividerHeight(0);
		lst.setAdapter(bAdapter);
		lst.setOnItemClickListener(this);
		// Restoring brochureId and startTime lets trackTime still log the viewing session if the
		// fragment was recreated while the gallery was open.
		if (savedInstanceState != null) {
			partyId = savedInstanceState.getInt("contactid");
			brochureId = savedInstanceState.getInt("bID");
			startTime = savedInstanceState.getLong("df");
		}

		Iterator<BrochureBean> itr1 = brochureLst.iterator();
		while (itr1.hasNext()) {
			BrochureBean BrochureBean = itr1.next();
			Iterator<BrochureFileBean> fItr = BrochureBean.getBrochureFile().iterator();
			while (fItr.hasNext()) {
				BrochureFileBean brochureFileBean = fItr.next();
				if (!"10003".equalsIgnoreCase(brochureFileBean.getFileType())) {
					if (!StringUtils.isEmpty(brochureFileBean.getLocalPath())) {
						File f = new File(brochureFileBean.getLocalPath());
						boolean value = f.exists();
					}
				}
			}
		}
		// ArrayAdapter keeps the list it was given as its backing store, so the clear() in
		// refreshList would empty brochureLst itself; passing a copy keeps the items to be
		// re-added.
		List<BrochureBean> lst1 = new ArrayList<BrochureBean>(brochureLst);
		refreshList(lst1);
	}

	/**
	 * Adds every value of the party-data JSON object, split on commas, to the tag list; a parse
	 * failure is printed and leaves whatever tags were already added.
	 */
	private void getClientTags(String partyData, List<String> selectedTagLst) {
		if (!CommonUtils.isEmpty(partyData)) {

			try {
				JSONObject jsonObj = new JSONObject(partyData);
				Iterator<String> iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					Object data = jsonObj.getString(iterator.next());
					if (!CommonUtils.isEmpty((String) data)) {
						String tagLst[] = StringUtils.split((String) data, ",");
						selectedTagLst.addAll(Arrays.asList(tagLst));
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Persists the contact, brochure id and gallery start time under the same keys read back in
	 * onActivityCreated.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("contactid", partyId);
		savedInstanceState.putInt("bID", brochureId);
		savedInstanceState.putLong("df", startTime);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filter does its work off the main thread and publishes results on the UI thread. The
		// same Filter serves every keystroke, so a newer search supersedes a pending one.
		bAdapter.getFilter().filter(((TextView) getView().findViewById(R.id.txtSearch)).getText());

	}

	public BrochureListActivity getAppContext() {
		return (BrochureListActivity) getActivity();
	}

	/**
	 * Opens the gallery for the current checkbox selection. brochureId becomes the remote id of
	 * the first brochure, in database order, that owns any selected file; with nothing selected it
	 * stays 0, and trackTime records nothing for this visit.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnViewBrochures) {
			brochureId = 0;
			for (BrochureBean b : getDbService().getBrochure()) {
				for (BrochureFileBean f : b.getBrochureFile()) {
					if (brochureId == 0 && selectedlst.contains(f.getId())) {
						brochureId = b.getRemoteId();
					}
				}
			}
			// Request code 1 routes the result to trackTime; the start time goes both into the
			// field and into the intent.
			startTime = Calendar.getInstance().getTimeInMillis();
			Intent intent = new Intent(getAppContext(), GallaryActivity.class);
			intent.putExtra("FILEID", 0);
			intent.putExtra("Download", -1);
			intent.putExtra("contactid", partyId);
			intent.putExtra("df", startTime);
			intent.putExtra("brochures", (Serializable) selectedlst);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * A tap opens the whole brochure only when every file has a non-empty local path that exists
	 * on disk; otherwise it starts a download for that brochure's local id and shows a toast
	 * instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BrochureBean item = (BrochureBean) parent.getItemAtPosition(position);
		boolean downloaded = true;
		for (BrochureFileBean brochureFileBean2 : item.getBrochureFile()) {
			if (StringUtils.isEmpty(brochureFileBean2.getLocalPath())
					|| !new File(brochureFileBean2.getLocalPath()).exists()) {
				downloaded = false;
			}
		}
		if (!downloaded) {
			startDownload(item.getId());
			getMyActivity().showAToast(getResources().getString(R.string.download_started_please_check_in_some_time));
			return;
		}
		// The tap replaces any checkbox selection with all files of this brochure, so the gallery
		// and a later share use exactly these.
		selectedlst.clear();
		for (BrochureFileBean brochureFileBean2 : item.getBrochureFile()) {
			selectedlst.add(brochureFileBean2.getId());
		}
		brochureId = item.getRemoteId();
		startTime = Calendar.getInstance().getTimeInMillis();
		Intent intent = new Intent(getAppContext(), GallaryActivity.class);
		intent.putExtra("FILEID", 0);
		intent.putExtra("Download", -1);
		intent.putExtra("contactid", partyId);
		intent.putExtra("df", startTime);
		intent.putExtra("brochures", (Serializable) selectedlst);
		startActivityForResult(intent, 1);
	}

	/**
	 * Adapter over the visible brochures; each row shows the title, the description with its file
	 * count, a download icon and one checkbox sub-row per file.
	 */
	private class BrochureAdapter extends ArrayAdapter<BrochureBean> {
		int resourceId;
		Context context;
		Filter brochureFilter;

		public BrochureAdapter(Context context, int resource, List<BrochureBean> objects) {
			super(context, resource, objects);
			resourceId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the row shell is recycled; the file sub-rows are removed and rebuilt on every
			// bind below, so checkboxes from another brochure never remain.
			if (convertView == null) {
				convertView = getRowView(parent.getContext(), parent, position);
			}
			BrochureBean cRxBean = getItem(position);
			TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
			lblTitle.setText(CommonUtils.capitalizeString(CommonUtils.emptyIfNull(cRxBean.getTitle())));
			TextView lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
			lblDescription.setText(cRxBean.getDescription() + " (" + cRxBean.getBrochureFile().size() + ")");
			// Ends true only when every file has a local path, since the loop stops at the first
			// empty one. Example: paths "a", "", "b" stop at the second file, so the download icon
			// shows; a brochure with no files also shows it.
			boolean localFileExist = false;
			if (cRxBean.getBrochureFile() != null) {
				for (BrochureFileBean bean : cRxBean.getBrochureFile()) {
					localFileExist = !CommonUtils.isEmpty(bean.getLocalPath());
					if (!localFileExist)
						break;
				}
			}
			if (!localFileExist) {
				((ImageView) convertView.findViewById(R.id.imgDownload)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) convertView.findViewById(R.id.imgDownload)).setVisibility(View.GONE);
			}
			if (!cRxBean.getBrochureFile().isEmpty()) {
				LinearLayout viewItems = (LinearLayout) convertView.findViewById(R.id.linlay_brochure_items);
				viewItems.removeAllViews();
				for (BrochureFileBean brochureFileBean : cRxBean.getBrochureFile()) {
					View v = LayoutInflater.from(getMyActivity()).inflate(R.layout.brochure_item, null);
					// Each file sub-row gets a fresh random opaque colour for its two divider
					// views, so the colours change whenever the row is rebound.
					Random rnd = new Random();
					int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
					v.findViewById(R.id.view_ver).setBackgroundColor(color);
					v.findViewById(R.id.view_hor).setBackgroundColor(color);

					CheckBox box = (CheckBox) v.findViewById(R.id.chk_box_share);
					// The file id is stored as the tag so the listener knows which id to toggle,
					// and the checked state is read from selectedlst so selections survive
					// scrolling.
					box.setTag(brochureFileBean.getId());

					box.setChecked(selectedlst.contains(brochureFileBean.getId()));
					// Files of type "10003" are always selectable; any other type stays disabled,
					// with the error text shown, until it has a local path.
					if (!"10003".equalsIgnoreCase(brochureFileBean.getFileType())) {
						if (CommonUtils.isEmpty(brochureFileBean.getLocalPath())) {
							box.setEnabled(false); // disable this checked box.
							v.findViewById(R.id.txt_error).setVisibility(View.VISIBLE);
						} else {
							box.setEnabled(true);
							v.findViewById(R.id.txt_error).setVisibility(View.GONE);
						}
					} else {
						box.setEnabled(true);
						v.findViewById(R.id.txt_error).setVisibility(View.GONE);
					}
					// Toggles the file id in selectedlst and sets the box state to match its
					// membership.
					box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Integer checkboxId = (Integer) buttonView.getTag();
							if (selectedlst.contains(checkboxId)) {
								selectedlst.remove(checkboxId);
								buttonView.setChecked(false);
							} else {
								selectedlst.add(checkboxId);
								buttonView.setChecked(true);
							}
						}
					});
					((CheckBox) v.findViewById(R.id.chk_box_share)).setText(brochureFileBean.getFileName());
					viewItems.addView(v);
				}
			}
			return convertView;
		}

		/**
		 * Inflates with attachToRoot false because the ListView adds the row itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(resourceId, parent, false);
			return rowView;

		}

		/**
		 * Built lazily once and reused for every query.
		 */
		public Filter getFilter() {
			if (brochureFilter == null) brochureFilter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the adapter's contents with the filter result on the UI thread.
					bAdapter.clear();
					bAdapter.addAll((List<BrochureBean>) results.values);
					bAdapter.notifyDataSetChanged();

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<BrochureBean> returnLst = new ArrayList<BrochureBean>();
					// Each query reloads from the database and narrows the result to the
					// tag-filtered ids, so newly downloaded paths show up in the results.
					List<BrochureBean> brochureLst = tagged(getDbService().getBrochure());
					// If there's nothing to filter on, return the original
					// data for your list
					if (constraint == null || constraint.length() == 0) {
						results.values = brochureLst;
						results.count = brochureLst.size();
					} else {
						// Matching is a case-insensitive substring test on the title, and a null
						// title counts as empty. Example: "car" matches "Cardio Care" but not
						// "Ortho".
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < brochureLst.size(); i++) {
							if (CommonUtils.emptyIfNull(brochureLst.get(i).getTitle()).toLowerCase().contains(constraint.toString())) {
								returnLst.add(brochureLst.get(i));
							}
						}
						results.count = returnLst.size();
						results.values = returnLst;
					}
					return results;
				}
			};
			return brochureFilter;
		}
	};

	/**
	 * Only the gallery launched with request code 1 is tracked; the returned intent is passed on,
	 * but trackTime does not read it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			trackTime(data);
		}
	}

	/**
	 * Logs one viewing session from startTime until now. It needs a contact id, a brochure id and
	 * a start time above zero, and it skips when the clock reads earlier than the start. Both
	 * times are formatted with "hhmm", and the date comes from the start.
	 */
	private void trackTime(Intent data) {

		long endTime = Calendar.getInstance().getTimeInMillis();
		int cid = partyId;
		int bid = brochureId;
		long sTime = startTime;
		long eTime = endTime;
		if (cid > 0 && sTime > 0 && bid > 0 && eTime > 0) {
			Calendar startTime = Calendar.getInstance();
			startTime.setTimeInMillis(sTime);
			Calendar endTime1 = Calendar.getInstance();
			endTime1.setTimeInMillis(eTime);

			if (endTime1.getTimeInMillis() >= startTime.getTimeInMillis()) {
				BrochureTracking brochureTracking = new BrochureTracking();
				brochureTracking.setPartyId(cid);
				brochureTracking.setStartTime(CommonUtils.formatTime(startTime.getTime(), "hhmm"));
				brochureTracking.setEndTime(CommonUtils.formatTime(endTime1.getTime(), "hhmm"));
				brochureTracking.setBrochureId(bid);
				brochureTracking.setDate(CommonUtils.format(startTime.getTime()));
				// The record is stored first and then handed to sync using the id it carries after
				// the insert.
				getDbService().insertUpdateBrochureTracking(brochureTracking);
				getDbService().sync("brochureTracking", brochureTracking.getId());
			}
		}
	}

	/**
	 * Hides the share action when the activity reports the BROCHURE_DISABLE_SHARE access.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		inflater.inflate(R.menu.brochure_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		if (getMyActivity().hasAccess("BROCHURE_DISABLE_SHARE")) {
			menu.findItem(R.id.action_share).setVisible(false);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share and save both run the same mail flow and close does nothing; download needs a
		// connection and then starts a brochure sync without a brochure id.
		switch (item.getItemId()) {
		case R.id.action_share:
			checkAttachment();
			break;
		case R.id.action_save:
			checkAttachment();
			break;
		case R.id.action_close:

			break;
		case R.id.action_download:
			if (HttpUtils.isOnline(getMyActivity())) {
				startDownload(null);
				Toast.makeText(getAppActivity(),
						getResources().getString(R.string.download_started_please_check_in_some_time), Toast.LENGTH_LONG)
						.show();
			} else {
				getMyActivity().showAToast(getResources().getString(R.string.please_check_your_internet));
			}
			break;
		}
		return true;
	}

	/**
	 * Requires at least one file id in selectedlst before building the mail.
	 */
	private void checkAttachment() {
		if (selectedlst.size() > 0) {
			sendAttachmentMail();
		} else {
			getMyActivity().showAToast(getString(R.string.please_select_at_least_one_file));
		}
	}

	/**
	 * Builds a multi-attachment send intent from selectedlst and lets the user pick the app. The
	 * body has a greeting by contact name or a generic one, then a signature with the user's first
	 * name, the phone number if any, and the company name. Any exception ends with a toast.
	 */
	private void sendAttachmentMail() {
		try {
			User user = getDbService().getUser();

			Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			i.setType("text/plain");

			if (contactData != null && contactData.getEmail() != null)
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { contactData.getEmail() });
			String companyName = getMyActivity().getMyApp().getSessionHandler().getStringValue("COMPANY_NAME");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, companyName + " " + getString(R.string.brochures));

			String data = "";
			if (contactData != null) {
				data = getString(R.string.dear) + " "
						+ CommonUtils.capitalizeString(CommonUtils.emptyIfNull(contactData.getName())) + ",\n\n";
				data = data + getString(R.string.please_find_the_attachment_s) + "\n\n";
			} else {
				data = getString(R.string.greetings) + ",\n\n";
				data = data + getString(R.string.please_find_the_attachment_s) + "\n\n";
			}
			data = data + getString(R.string.thanks_and_regards) + "\n";
			if (user.getName() != null) {
				data = data + CommonUtils.capitalizeString(CommonUtils.emptyIfNull(user.getFirstName())) + "\n";
			}
			if (!CommonUtils.emptyIfNull(user.getContactno()).equals("")) {
				data = data + user.getContactno() + "\n";
			}
			data = data + companyName + "\n";

			List<BrochureBean> list = getDbService().getBrochure();
			// Creating arraylist of files
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Adding the files in the list
			for (BrochureBean eachRx : list) {
				for (BrochureFileBean brochureFileBean : eachRx.getBrochureFile()) {
					if (selectedlst.contains(brochureFileBean.getId())) {
						// Files of type "10003" are not attached; their image path is appended to
						// the body text instead. Other files are attached only when they have a
						// local path, converted to a Uri by CommonUtils.fromFile.
						if ("10003".equalsIgnoreCase(brochureFileBean.getFileType())) {
							data = data + "\n" + brochureFileBean.getImagePath();
						} else {
							if (!CommonUtils.isEmpty(brochureFileBean.getLocalPath())) {
								File attachedFile = new File(brochureFileBean.getLocalPath());
								uris.add(CommonUtils.fromFile(getMyActivity(), attachedFile));
							}
						}
					}
				}
			}
			i.putExtra(android.content.Intent.EXTRA_TEXT, data);
			i.putExtra(android.content.Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(i, getString(R.string.send_email)));
		} catch (Exception ex) {
			ex.printStackTrace();
			getMyActivity().showAToast("Unable to share the selected files");
		}
	}

	/**
	 * Starts SyncService in brochure mode; a non-null id is passed as "bId" and null omits it.
	 * Auto-refresh then begins polling for the finished files.
	 */
	private void startDownload(Integer brochureId) {
		Intent i = new Intent(getAppActivity(), SyncService.class);
		i.putExtra("brochure", true);
		if (brochureId != null)
			i.putExtra("bId", brochureId);
		getAppActivity().startService(i);
		autoRefresh();
	}

	/**
	 * Every 30 seconds on the main thread, reloads the tagged brochures into the list and
	 * schedules itself again while any file still lacks a local path. It stops when the fragment
	 * is detached, removing or hidden, or has no activity, and each call starts its own chain.
	 */
	private void autoRefresh() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isDetached() || isRemoving() || isHidden()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				List<BrochureBean> list = tagged(getDbService().getBrochure());
				refreshList(list);
				if (hasPendingDownload(list))
					autoRefresh();
			}
		}, 30000);
	}

	/**
	 * Returns true as soon as any file of any listed brochure has an empty local path.
	 */
	private boolean hasPendingDownload(List<BrochureBean> list) {
		for (BrochureBean i : list) {
			for (BrochureFileBean j : i.getBrochureFile()) {
				if (StringUtils.isEmpty(j.getLocalPath()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only the brochures that passed the contact's tag filter when the screen was created.
	 */
	private List<BrochureBean> tagged(List<BrochureBean> list) {
		// Removes entries from the given list in place and returns that same list, so callers pass
		// a fresh list loaded from the database.
		Iterator<BrochureBean> itr = list.iterator();
		while (itr.hasNext()) {
			if (!taggedIds.contains(itr.next().getId()))
				itr.remove();
		}
		return list;
	}

	/**
	 * Clears and then refills the adapter; ArrayAdapter notifies the ListView of each change by
	 * default.
	 */
	private void refreshList(List<BrochureBean> list) {
		bAdapter.clear();
		bAdapter.addAll(list);
	}

}
