package com.oz.mobile.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.oz.eon.R;

/**
 * Wraps a SpinnerAdapter and adds a 'nothing selected' row in front of its items.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

  /**
   * Number of rows the placeholder occupies in front of the wrapped items. Every wrapped index is
   * position - EXTRA, so row 3 maps to wrapped item 2.
   */
  protected static final int EXTRA = 1;
  protected SpinnerAdapter adapter;

  protected Context context;
  protected int nothingSelectedLayout;

  protected int nothingSelectedDropdownLayout;
  protected LayoutInflater layoutInflater;
  private Typeface fontRegular;
  private AQuery aQuery;

  /**
   * Use this constructor to show an empty view instead of a 'nothing selected' row in the dropdown.
   *
   * @param spinnerAdapter The adapter used by the Spinner.
   * @param nothingSelectedLayout The layout to use for the initial Spinner View.
   * @param context An activity context
   */
  public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter,
      int nothingSelectedLayout, Context context) {
    // Only this constructor loads fontRegular. With the four-argument constructor it stays null,
    // and getView then applies the default typeface.
    this(spinnerAdapter, nothingSelectedLayout, -1, context);
    fontRegular = Typeface.createFromAsset(context.getAssets(),context.getString(R.string.font_regular));
  }

  /**
   * Use this constructor to define your 'nothing selected' layout as the first row in the returned
   * choices.
   *
   * @param spinnerAdapter The adapter used by the Spinner.
   * @param emptySelectionLayout The layout to use for the Spinner View.
   * @param emptySelectionDropdownLayout The layout to use when the Spinner dropdown is shown, or
   * -1 to show an empty view.
   * @param context An activity context
   */
  public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter,
      int emptySelectionLayout, int emptySelectionDropdownLayout, Context context) {

    this.adapter = spinnerAdapter;
    this.context = context;
    this.nothingSelectedLayout = emptySelectionLayout;
    this.nothingSelectedDropdownLayout = emptySelectionDropdownLayout;
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    int count = adapter.getCount();

    // An empty wrapped adapter gives zero rows, so the placeholder never shows on its own. Three
    // wrapped items give a count of four.
    return count == 0 ? 0 : count + EXTRA;
  }

  @Override
  public Object getItem(int position) {
    // Position 0 is the placeholder and has no backing item, so callers get null for it.
    return position == 0 ? null : adapter.getItem(position - EXTRA);
  }

  @Override
  public long getItemId(int position) {
    // The placeholder reports id -1 (0 - EXTRA). Other rows pass through the wrapped adapter's id.
    return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (position == 0) {
      // -1 means no dropdown layout was given. A bare View keeps position 0 present in the
      // dropdown without drawing anything.
      return nothingSelectedDropdownLayout == -1 ? new View(context)
          : getNothingSelectedDropdownView(parent);
    }
    // convertView is not passed on. With a single view type, a recycled view may be the
    // placeholder rather than one the wrapped adapter built.
    return adapter.getDropDownView(position - EXTRA, null, parent);
  }

  /**
   * @param parent
   * @return the drop down view that is used for the 'nothing selected' view
   */
  protected View getNothingSelectedDropdownView(ViewGroup parent) {
    return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
  }

  /**
   * @param parent
   * @return the view that is used for the 'nothing selected' view
   */
  protected View getNothingSelectedView(ViewGroup parent) {
    return layoutInflater.inflate(nothingSelectedLayout, parent, false);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    TextView tv;

    if (position == 0) {
      // Both the placeholder layout and the wrapped adapter's views must be TextViews, or this
      // cast throws.
      tv = (TextView) getNothingSelectedView(parent);
    } else {
      tv = (TextView) adapter.getView(position-EXTRA, null, parent);
    }

    tv.setTypeface(fontRegular);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    return tv;
  }

  @Override
  public int getViewTypeCount() {
    // One view type covers both the placeholder and the wrapped rows, matching getItemViewType.
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return adapter.hasStableIds();
  }

  @Override
  public boolean isEmpty() {
    // Follows the wrapped adapter, in line with getCount returning 0 when it has no items.
    return adapter.isEmpty();
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    // Observers attach to the wrapped adapter so its data changes reach the Spinner.
    adapter.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    adapter.unregisterDataSetObserver(observer);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // The placeholder row cannot be picked from the dropdown. This is also why areAllItemsEnabled
    // returns false.
    return position != 0;
  }

}
