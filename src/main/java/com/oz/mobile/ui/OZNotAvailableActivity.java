/*
 * Shows a not-available notice in the regular font, with a back button that closes the screen.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

import com.oz.eon.R;

public class OZNotAvailableActivity extends Activity
{
	private static final String TAG = OZNotAvailableActivity.class.getSimpleName();

	private AQuery aQuery;
	private Typeface fontRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.not_available);

		fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

		// Each id() call selects the view that the next typeface or clicked call applies to, so
		// the back button gets both the font and the listener.
		aQuery = new AQuery(this);
		aQuery.id(R.id.text_notavailable_header);
		aQuery.typeface(fontRegular);
		aQuery.id(R.id.text_notavailable_info);
		aQuery.typeface(fontRegular);
		aQuery.id(R.id.btn_notavailable_back);
		aQuery.typeface(fontRegular);
		aQuery.clicked(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
