/*
 * Shows a no-account screen with custom fonts and a toolbar. Both the screen's button and the
 * toolbar's Up arrow call OZUtils.logout; Up also finishes the screen with a slide-out animation.
 * onCreate loads the fonts, sets the toolbar and the system bar colours, and then creates the
 * AQuery helper, which initViews needs.
 */
package com.oz.mobile.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

public class OZNoAccountActivity extends OZBaseActivity{
	
	/**
	 * Declaration
	 */
	
	private static final String TAG = OZNoAccountActivity.class.getSimpleName();

	private Typeface fontRegular;
	private Typeface fontRegularCondensed;
	private Typeface fontSemiBoldCondensed;
	
	/**
	 * Created in onCreate just before initViews, which relies on it being non-null.
	 */
	com.androidquery.AQuery aQuery;
	
	/**
	 * Implementation
	 */
	
	private void initViews()
	{
		// No account button
		this.aQuery.id(R.id.btn_no_account);
		// AQuery's id() selects the view that the following typeface and clicked calls act on, so
		// each id call must come before its settings.
		this.aQuery.typeface(fontRegular);
		this.aQuery.clicked(new OZNoAccountOnClickListener());
		
		// Title
		this.aQuery.id(R.id.no_account_title);
		this.aQuery.typeface(fontSemiBoldCondensed);

		// Text
		this.aQuery.id(R.id.no_account_text);
		this.aQuery.typeface(fontRegularCondensed);

	}
	
	/**
	 * Inner Classes
	 */
	
	private class OZNoAccountOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The button only logs out; unlike Up, it does not finish this activity.
			OZUtils.logout(OZNoAccountActivity.this);
		}
	}

	/**
	 * Pipeline
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.no_account_screen);

		this.fontRegular = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.font_regular));
		this.fontRegularCondensed = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.font_regular_condensed));
		this.fontSemiBoldCondensed = Typeface.createFromAsset(this.getAssets(), this.getString(R.string.font_semi_bold_condensed));
		
		Toolbar toolbar = ((Toolbar)this.findViewById(R.id.main_toolbar));
		// Both the toolbar's own title and its custom title view are blanked, so neither shows
		// text.
		toolbar.setTitle("");
		
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("");
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.arrow_left);
		toolbar.setBackgroundColor(this.getResources().getColor(R.color.application_navigation_color));
		OZUtils.setNavigationBarColor(this, this.getResources().getColor(R.color.application_navigation_color));
		// The navigation bar takes the toolbar colour, while the status bar takes a darkened shade
		// of it.
		OZUtils.setStatusBarColor(this.getWindow(), OZUtils.makeDarkColor(this.getResources().getColor(R.color.application_navigation_color)));

		this.aQuery = new com.androidquery.AQuery(this);
		this.initViews();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up logs out, finishes, and plays a fade-in with a slide-out-to-the-right transition.
		if(item.getItemId() == android.R.id.home)
		{
			OZUtils.logout(this);
			this.finish();
			this.overridePendingTransition(R.anim.fadein_short, R.anim.slide_out_right);	
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);			
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
