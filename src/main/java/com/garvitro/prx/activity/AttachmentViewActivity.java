/*
 * Shows saved attachment files in a grid and opens, deletes or describes them. The activity adds
 * ImageFragment once, and the fragment's AttachmentLoadTask scans the attachments folder on a
 * background thread and fills an ImageAdapter that starts empty. A tap opens the file with an
 * intent chosen by its extension, and a long press offers deletion after confirmation. The static
 * extension checks are shared by the fragment, the adapter and other callers.
 */
package com.garvitro.prx.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.fragement.AbstractDialog;
import com.garvitro.prx.fragement.AbstractFragment;
import com.garvitro.prx.model.Attachments;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentViewActivity extends AbstractActivity {

	/**
	 * Case-sensitive suffix test, so "photo.jpg" counts as an image and "photo.JPG" does not; the
	 * two checks below behave the same way.
	 */
	public static boolean isImage(String fileName) {
		return fileName.endsWith(".png") || fileName.endsWith(".jpg")
				|| fileName.endsWith(".jpeg");
	}

	public static boolean isFlash(String fileName) {
		return fileName.endsWith(".swf") || fileName.endsWith(".fla");
	}

	public static boolean isVideo(String fileName) {
		return fileName.endsWith(".mp4") || fileName.endsWith(".mpeg");
	}

	@Override
	public void doCreate(Bundle savedInstanceState){
		FragmentManager fm = getSupportFragmentManager();
		// Unlike the other screens, this one keys on savedInstanceState; on recreation the
		// framework restores the existing fragment, so none is added.
		if (savedInstanceState == null) {
			ImageFragment addPlanFragemnt = new ImageFragment();
			addPlanFragemnt.setArguments(getIntent().getExtras());
			fm.beginTransaction()
					.add(android.R.id.content, addPlanFragemnt).commit();
		}
	}

	public static class ImageFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

		/**
		 * The same group holds both context items; item ids 1 and 2 decide the action in
		 * onContextItemSelected.
		 */
		private static final int MENU_GROUP_ID = 1;
		private static final int VIEW_HISTORY = 1;
		private static final int DELETE_ITEM = 2;

		private ImageAdapter mAdapter;

		@Override
		protected int getResourceId() {
			return R.layout.gallery_view;
		}

		@Override
		protected void init(View v, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Toolbar mToolBar = (Toolbar) getView().findViewById(
					R.id.my_awesome_toolbar);
			mToolBar.setTitle(getResources().getString(R.string.image));
			// The folder is resolved before the adapter is built, but it is scanned only if it
			// exists.
			final File attachmentsDirs = App.getAttachmentsDir(getActivity());
			// Starts with an empty list, so the grid appears at once and is filled when the
			// background scan finishes.
			mAdapter = new ImageAdapter((AbstractActivity) getActivity(),
					new ArrayList<Attachments>());
			
			GridView gallery = (GridView) getView().findViewById(R.id.gallery);
			gallery.setAdapter(mAdapter);
			registerForContextMenu(gallery);
			gallery.setOnItemClickListener(this);

			// If the folder is missing, no task runs and no "no images" toast is shown either.
			if (attachmentsDirs.exists()) {
				new AttachmentLoadTask().execute(attachmentsDirs);
			}

		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(MENU_GROUP_ID, VIEW_HISTORY, 1,
					"View History");
			menu.add(MENU_GROUP_ID, DELETE_ITEM, 2, "Delete");

		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			// The long-pressed position identifies which Attachments object the chosen action
			// applies to.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			GridView listView = (GridView) getView().findViewById(R.id.gallery);
			final Attachments attch = (Attachments) listView
					.getItemAtPosition(info.position);
			// Only DELETE_ITEM acts here; any item still returns true, which marks the selection
			// as handled.
			switch (item.getItemId()) {
			case DELETE_ITEM:
				delete(attch);
				break;
			
			}
			return true;
		}

		/**
		 * After confirmation, the file is deleted from storage first and then removed from the
		 * adapter, which redraws the grid; a negative answer changes nothing.
		 */
		private void delete(final Attachments attch) {
			AbstractDialog
					.showConfirm(
							getActivity(),
							getResources().getString(
									R.string.delete_confirmation),
							getResources()
									.getString(R.string.do_you_want_to_delete_attachment),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										attch.file.delete();
										mAdapter.remove(attch);
										mAdapter.notifyDataSetChanged();
									}
								}
							});
		}

		/**
		 * Scans the attachments root off the main thread and hands the sorted list back on the
		 * main thread.
		 */
		private class AttachmentLoadTask extends
				AsyncTask<File, Void, List<Attachments>> {

			@Override
			protected List<Attachments> doInBackground(File... attachmentDirs) {
				List<Attachments> attachments = new ArrayList<Attachments>();
				// One subdirectory per attachment folder; a folder named with a numeric id keeps
				// that id, any other (the app's "surveyFiles", "signature" ...) gets 0. Entries
				// that are not directories are skipped, as are files lying directly in the root.
				File[] dirs = attachmentDirs[0].listFiles();
				if (dirs != null) {
					for (File dir : dirs) {
						Integer patientId = CommonUtils.toInt(dir.getName(), 0);
						if (patientId != null && dir.isDirectory()) {
							for (File file : dir.listFiles()) {
								attachments.add(new Attachments(patientId
										.intValue(), file));
							}
						}
					}
				}

				// Sorted with the Attachments type's own ordering before it is handed to the
				// adapter.
				Collections.sort(attachments);
				return attachments;
			}

			@Override
			protected void onPostExecute(List<Attachments> attachemnts) {
				// Dropped when the screen was left before loading finished.
				if (getView() == null) return;
				// An empty result only shows a toast; the adapter keeps its empty list.
				if (attachemnts.isEmpty()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.no_images),
							Toast.LENGTH_LONG).show();
				} else {
					GridView gallery = (GridView) getView().findViewById(
							R.id.gallery);

					// The adapter is read back from the grid rather than from mAdapter, and is
					// skipped if the grid or adapter is missing.
					if (gallery != null && gallery.getAdapter() != null) {
						((ImageAdapter) gallery.getAdapter())
								.addAll(attachemnts);
						((ImageAdapter) gallery.getAdapter())
								.notifyDataSetChanged();
					}
				}
			}
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Images open in MainActivity with the file URI as data; Flash files open in any
			// viewer for the MIME type derived from the extension; every other file gets a plain
			// ACTION_VIEW with only the URI.
			Attachments a = (Attachments) parent.getItemAtPosition(position);
			File attachment = a.file;
			Intent intent = null;
			if (isImage(attachment.getName())) {
				intent = new Intent(getActivity(), MainActivity.class);
				intent.setData(Uri.fromFile(attachment));
			} else if (isFlash(attachment.getName())) {
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				// fileExt keeps the leading dot, so substring(1) removes it: "/a/clip.swf" gives
				// ".swf" and then "swf". isFlash has already proved a dot exists, so the result is
				// not null here.
				String ext = fileExt(attachment.getPath()).substring(1);
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(ext);
				intent.setDataAndType(Uri.fromFile(attachment), mimeType);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.fromFile(attachment));
			}
			try {
				// Request code 1; if no installed app can handle the intent, a toast is shown
				// instead of a crash.
				getActivity().startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException anfe) {

				Toast.makeText(
						getActivity(),
						getResources()
								.getString(
										R.string.no_application_available_to_view_file),
						Toast.LENGTH_LONG).show();

			}
		}

		/**
		 * Extracts a lower-case extension, dot included, from a path or URL: it drops any query,
		 * takes the text from the last dot, and cuts it at a '%' or '/'. For example,
		 * "dir/v1.2/file?x=1" becomes "dir/v1.2/file", then ".2/file", then ".2". Returns null
		 * when no dot remains.
		 */
		private String fileExt(String url) {
			if (url.indexOf("?") > -1) {
				url = url.substring(0, url.indexOf("?"));
			}
			if (url.lastIndexOf(".") == -1) {
				return null;
			} else {
				String ext = url.substring(url.lastIndexOf("."));
				if (ext.indexOf("%") > -1) {
					ext = ext.substring(0, ext.indexOf("%"));
				}
				if (ext.indexOf("/") > -1) {
					ext = ext.substring(0, ext.indexOf("/"));
				}
				return ext.toLowerCase();

			}
		}

		/**
		 * Grid adapter over Attachments. Each cell's label is the pMap text for the attachment's
		 * patientId, two spaces, and a name and date parsed from the file name; non-image files
		 * get a generic file icon.
		 */
		public static class ImageAdapter extends ArrayAdapter<Attachments> {
			AbstractActivity ownerActivity;
			Map<Integer, String> pMap = new HashMap<Integer, String>();

			public ImageAdapter(AbstractActivity ownerActivity,
					List<Attachments> listOfFile) {
				super(ownerActivity, R.layout.patient_record_row, listOfFile);
				this.ownerActivity = ownerActivity;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Attachments a = getItem(position);
				File file = a.file;
				// The label is built again on every call, before the row view is chosen, and is
				// later parsed as HTML, so markup characters in file names are interpreted rather
				// than shown literally.
				StringBuilder sb = new StringBuilder();
				String fn = file.getName();
				sb.append(CommonUtils.emptyIfNull(pMap.get(a.patientId)));
				sb.append("  ");
				try {
					// Expects file names of the form "<name>_<yyyyMMddHHmmss>.<ext>", shown as
					// "<name> On yyyy-MM-dd". Any failure, such as a missing underscore (index
					// -1), falls back to "File:" plus the raw name.
					int firstUnderscoreindex = fn.indexOf("_");
					int dotIndex = fn.lastIndexOf(".");
					// Splits at the first underscore, so a name with more underscores breaks the
					// date. For example, "a_b_x.png" gives "b_x" as the date text, parsing fails,
					// and the cell shows "File:a_b_x.png".
					String name = fn.substring(0, firstUnderscoreindex);
					String dateStr = fn.substring(firstUnderscoreindex + 1,
							dotIndex);
					Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateStr);
					String dt = new SimpleDateFormat("yyyy-MM-dd").format(d);
					sb.append(CommonUtils.emptyIfNull(name));
					sb.append(" On ");
					sb.append(dt);
				} catch (Exception e) {
					sb.append("File:").append(fn);
				}

				// Recycled rows are reused as they are; only a null convertView inflates a new
				// one.
				if (convertView == null) {
					convertView = getRowView(parent.getContext(), parent,
							position);
				}

				TextView name = (TextView) convertView
						.findViewById(R.id.txtContent);
				ImageView playIcon = (ImageView) convertView
						.findViewById(R.id.image);

				CharSequence text = Html.fromHtml(sb.toString());
				name.setText(text);

				if (!AttachmentViewActivity.isImage(file.getName())) {
					playIcon.setImageResource(R.drawable.filepicker_grid_file);
				}

				return convertView;

			}

			public View getRowView(Context context, ViewGroup parent,
					int position) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with the parent only for its layout parameters; the adapter view
				// attaches the row itself, so it must not be attached here.
				View rowView = inflater.inflate(R.layout.patient_record_row,
						parent, false);
				return rowView;
			}

		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}
}
