/*
 * Checks that OZFilterAdapter rebinds a recycled row: the view made for position 0 is passed back
 * as convertView for position 2 and must come back as the same view, now showing that position's
 * genre name and icon.
 */
package com.oz.mobile.ui.list.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oz.eon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The genre filter list; no screen shows it yet. */
@RunWith(RobolectricTestRunner.class)
public class OZFilterAdapterTest {

    @Test
    public void aRecycledRowShowsItsOwnGenre() {
        OZFilterAdapter adapter = new OZFilterAdapter(RuntimeEnvironment.getApplication());
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        // assertSame shows the adapter reused the passed view instead of inflating a new one.
        assertSame(row, adapter.getView(2, row, list));
        // Position 2 is the comedy genre, so both the label and the icon must have changed from
        // position 0.
        assertEquals("Comedy", ((TextView) row.findViewById(R.id.filter_text)).getText().toString());
        assertEquals(R.drawable.ic_genre_comedy, shadowOf(((ImageView) row.findViewById(R.id.filter_image)).getDrawable()).getCreatedFromResId());
    }
}
