package com.oz.mobile.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import b.b.a_2;

import com.oz.eon.R;

/**
 * Extends Activity directly, unlike the other screens here, which extend OZBaseActivity.
 */
public class OZNotAvailableActivity extends Activity
{
	private static final String TAG = OZNotAvailableActivity.class.getSimpleName();

	private a_2 aQuery;
	private Typeface fontRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.not_available);

		// Loaded before use, since all three views are given this typeface.
		fontRegular = Typeface.createFromAsset(getAssets(), getString(R.string.font_regular));

		aQuery = new a_2(this);
		aQuery.c(R.id.text_notavailable_header);
		aQuery.a(fontRegular);
		aQuery.c(R.id.text_notavailable_info);
		aQuery.a(fontRegular);
		aQuery.c(R.id.btn_notavailable_back);
		aQuery.a(fontRegular);
		aQuery.a(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Back on this screen only closes it.
				finish();
			}
		});
	}

}
