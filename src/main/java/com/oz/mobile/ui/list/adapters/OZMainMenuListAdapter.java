/*
 * An ArrayAdapter for main menu entries. It inflates the layout id passed to its constructor, sets
 * each row's text in a semi-bold condensed typeface, and gives the first row extra vertical
 * padding.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oz.eon.R;
import com.oz.mobile.util.OZUtils;

import java.util.List;

public class OZMainMenuListAdapter extends ArrayAdapter {

    private Context context;
    private int id;
    private List<String> menuItems;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;
    private View view;

    public OZMainMenuListAdapter(Context context, int id, List<String> items) {
        super(context, id, items);
        this.context = context;
        this.id = id;
        this.menuItems = items;

        fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular_condensed));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The returned row is also stored in the view field, which is overwritten on each call.
        view = convertView;

        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(id, null);
        }

        TextView menuItem = (TextView) view.findViewById(R.id.main_menu_item);

        // A null entry skips both the text and the typeface, so a recycled row keeps whatever it
        // showed before.
        if (menuItems.get(position) != null) {
            menuItem.setText(menuItems.get(position));
            menuItem.setTypeface(fontSemiBoldCondensed);

            // Only position 0 gets padding here: 30 dp above and 10 dp below, converted to pixels.
            if (position == 0) {
                menuItem.setPadding(0, (int) OZUtils.pxFromDp(this.context, 30), 0, (int) OZUtils.pxFromDp(this.context, 10));
            }
        }

        return view;
    }
}
