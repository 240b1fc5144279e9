/*
 * Shows a maintenance notice in two custom typefaces with no way back: pressing Back ends the
 * whole process.
 */
package com.oz.mobile.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.oz.eon.R;

public class OZMaintenanceActivity extends OZBaseActivity {
	
	/**
	 * Declaration
	 */
	
	private Typeface fontSemiBoldCondensed;
	private Typeface fontRegularCondensed;
	
	/**
	 * Implementation
	 */
		
	private void initLayout()
	{
		TextView maintenanceTitleText = (TextView) findViewById(R.id.maintenance_title);
		TextView maintenanceText = (TextView) findViewById(R.id.maintenance_text);
		
		// Both font paths come from string resources; if an asset is missing, createFromAsset
		// throws.
		this.fontSemiBoldCondensed = Typeface.createFromAsset(this.getResources().getAssets(), this.getString(R.string.font_semi_bold_condensed));
		this.fontRegularCondensed = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.font_regular_condensed));
		
		maintenanceTitleText.setTypeface(this.fontSemiBoldCondensed);
		maintenanceText.setTypeface(this.fontRegularCondensed);
		
	}
		
	@Override
	public void onBackPressed()
	{
		// System.exit(0) kills the process instead of finishing, so no earlier screen is shown
		// again.
		System.exit(0);		
	}
	
	/**
	 * Pipeline
	 */	
	
	@Override
	protected void onCreate(Bundle inState)
	{
		super.onCreate(inState);
		
		setContentView(R.layout.maintenance);
		
		initLayout();
		
	}
}
