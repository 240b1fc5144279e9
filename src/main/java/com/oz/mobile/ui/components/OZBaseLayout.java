package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.oz.eon.R;

/**
 * Root of the screens built on the base layout: holds the toolbar (R.id.main_toolbar) with its
 * centred title, and makes it the screen's action bar, so the navigation icon reaches
 * onOptionsItemSelected as android.R.id.home.
 */
public class OZBaseLayout extends RelativeLayout {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    public OZBaseLayout(Context context) {
        super(context);
    }

    public OZBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The app's navigation colour, no navigation icon.
     */
    public void init() {
        init(getResources().getColor(R.color.application_navigation_color), 0);
    }

    public void init(int navIconRes) {
        init(getResources().getColor(R.color.application_navigation_color), navIconRes);
    }

    /**
     * Paints the toolbar and makes it the action bar; a navIconRes of 0 shows no navigation icon.
     */
    public void init(int color, int navIconRes) {
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(color);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if (navIconRes != 0) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(navIconRes);
        }
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * True while the header shader covers the screen (the ordering menu is open), so touches
     * and back close that menu first.
     */
    public boolean isTouchDisabled() {
        View shader = getRootView().findViewById(R.id.header_shader);
        return shader != null && shader.getVisibility() == View.VISIBLE;
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
