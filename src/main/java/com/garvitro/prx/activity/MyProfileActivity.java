/*
 * Fills the profile screen from the locally stored user and from session values. Each text field
 * is set, cards whose value is missing are hidden, and a button opens the change-password dialog.
 * The profile picture comes from a local file named in the session when that file exists, and
 * otherwise from a remote URL loaded with Glide. Either way it is cropped by RoundedImageView
 * before display.
 */
package com.garvitro.prx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.fragement.ChangePasswordDialog;
import com.garvitro.prx.model.TourPlan;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;
import com.garvitro.prx.util.general.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyProfileActivity extends AbstractActivity {

	User user;

	List<TourPlan> tourplan = new ArrayList<TourPlan>();

	File profileImgFile;
	Toolbar toolbar;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.myprofile_fragment);
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		initToolBar(toolbar, getString(R.string.my_profile));

		// The stored user's name is replaced by the session's login name, which the login-id card
		// and label below then use.
		user = getDbService().getUser();
		user.setUserName(getMyApp().getSessionHandler().getUserName());
		tourplan = getDbService().getTourPlanByPartyId(user.getRemoteId());
		profileImgFile = new File(App.getAttachmentDir(this, "Profile Pic")
				+ "/IMG_PROFILE_PIC.jpg");

		// A value counts as missing when it is null or the literal text "null", and its whole card
		// is then hidden. The labels below use emptyIfNull, so a null value shows as empty text.
		if (user.getContactno() == null || user.getContactno().equals("null")) {

			((CardView) this.findViewById(R.id.profile_card_mobile)).setVisibility(View.GONE);
		}

		if (user.getEmail() == null || user.getEmail().equals("null")) {
			((CardView) this.findViewById(R.id.profile_card_email)).setVisibility(View.GONE);
		}
		
		if (user.getManager() == null || user.getManager().equals("null")) {
			((CardView) this.findViewById(R.id.profile_card_manager)).setVisibility(View.GONE);
		}

		if (user.getUserName() == null || user.getUserName().equals("null")) {
			((CardView) this.findViewById(R.id.profile_card_login_id)).setVisibility(View.GONE);
		}
		((TextView) this.findViewById(R.id.lblProfileName)).setText(user
				.getFirstName());
		((TextView) this.findViewById(R.id.lblCityHQ)).setText(CommonUtils
				.emptyIfNull(user.getHqStr()));
		((TextView) this.findViewById(R.id.lblCityHQ)).setEnabled(false);

		((TextView) this.findViewById(R.id.lblProfileUserName))
				.setText(CommonUtils.emptyIfNull(user.getUserName()));
		((TextView) this.findViewById(R.id.lblProfileUserName))
				.setEnabled(false);

		((TextView) this.findViewById(R.id.lblDesignation))
				.setText(CommonUtils.emptyIfNull(getMyApp().getSessionHandler().getStringValue("designation")));
		((TextView) this.findViewById(R.id.lblDesignation)).setEnabled(false);

		((TextView) this.findViewById(R.id.lblManager)).setText(CommonUtils
				.emptyIfNull(user.getManager()));
		
		((TextView) this.findViewById(R.id.lblProfileMobile))
				.setText(CommonUtils.emptyIfNull(user.getContactno()));
		
		
		((TextView) this.findViewById(R.id.lblProfileEmail))
				.setText(CommonUtils.emptyIfNull(user.getEmail()));
		((TextView) this.findViewById(R.id.lblProfileEmail)).setEnabled(false);
		

		this.findViewById(R.id.btnPassword)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChangePasswordDialog	dialog = ChangePasswordDialog.createInstance(
								MyProfileActivity.this, getDbService());
							showDialog(dialog, "Change Password");
						

					}
				});
		
		// A session path to a locally saved picture takes precedence over the remote image.
		String profileImageLocal =  getMyApp().getSessionHandler().getStringValue("profile_pic_local");
		
		// Null is replaced because the File constructor rejects a null path. The exists check
		// below then decides which branch loads the picture.
		File imgFile = new  File(profileImageLocal == null ? "" : profileImageLocal);

		if (imgFile.exists()) {

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());

			ImageView myImage = (ImageView) findViewById(R.id.profile_image_view);

			// decodeFile returns null for an unreadable image, and in that case the view keeps its
			// layout image.
			if (myBitmap != null) {
				myImage.setImageBitmap(RoundedImageView.getCroppedBitmap(
						myBitmap, 600));
				// setBackground exists only from API 16 (Jelly Bean), so older devices skip the
				// circular backdrop.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					myImage.setBackground(getResources().getDrawable(
							R.drawable.circular_image));
				}
			}
		} else {
			String profileImage =  getMyApp().getSessionHandler().getStringValue("profile_image");
			final ImageView profileView = (ImageView) findViewById(R.id.profile_image_view);
			
			// With no remote URL either, the layout's default image stays.
			if (!CommonUtils.isEmpty(profileImage)){
				
				// Loaded through the application context, so the request follows the application's
				// lifecycle rather than this activity's. The avtaar drawable shows until loading
				// finishes, and the source data is cached on disk.
				Glide.with(this
						.getApplicationContext())
						.load(profileImage)
						.asBitmap().placeholder(R.drawable.avtaar)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(new BitmapImageViewTarget(profileView) {
							// Overrides the default target so the downloaded bitmap is cropped the
							// same way as the local file before it is shown.
							@Override
							protected void setResource(Bitmap resource) {
								Bitmap bitmap = RoundedImageView.getCroppedBitmap(
										resource, 600);
								profileView.setImageBitmap(bitmap);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									profileView.setBackground(getResources().getDrawable(
											R.drawable.circular_image));
								}
							}
						});
				
			}
			
		}
		
		

	}

	@Override
	protected boolean enableHome() {
		return false;
	}

}
