/*
 * Blocks the app behind a screen whose only action is updating. The button opens this app's store
 * listing, and BACK ends the process instead of returning to an earlier screen.
 */
package com.oz.mobile.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oz.eon.R;

public class OZForceUpdateActivity extends OZBaseActivity {

	private Typeface fontSemiBoldCondensed;
	private Typeface fontRegularCondensed;

	/**
	 * Terminates the whole process rather than only finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		// BACK exits the application
		System.exit(0);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.force_update);

		initLayout();
	}

	private void initLayout() {

		TextView forceUpdateTitle = (TextView) findViewById(R.id.force_update_title);
		TextView forceUpdateText = (TextView) findViewById(R.id.force_update_text);
		Button updateButton = (Button) findViewById(R.id.btn_update);

		// The font asset paths come from string resources, and the loaded typefaces are applied to
		// the title, the body text and the button.
		fontSemiBoldCondensed = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font_semi_bold_condensed));
		fontRegularCondensed = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular_condensed));

		forceUpdateTitle.setTypeface(fontSemiBoldCondensed);
		forceUpdateText.setTypeface(fontRegularCondensed);
		updateButton.setTypeface(fontSemiBoldCondensed);
		updateButton.setOnClickListener(new OZUpdateClientOnClickListener());

	}

	private class OZUpdateClientOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The listing is built from the running app's own package id, so it matches whatever
			// package this build is installed as.
			String appPackageName = getPackageName();
			// The market scheme needs an installed store app to handle it; if none exists,
			// ActivityNotFoundException is caught and the same listing opens as an HTTPS web page
			// instead.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}

	}

}
