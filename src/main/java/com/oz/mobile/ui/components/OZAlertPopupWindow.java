/*
 * Wraps the tutorial-hint layout in a focusable PopupWindow that fills the screen. The constructor
 * inflates the layout, finds the icon, title, text and button, applies fonts loaded from assets, a
 * transparent background and the popup animation, and wires the button. Callers then fill the
 * content through the setters and show it with showAtLocation. The button calls the listener when
 * one is set and dismisses the window only when none is.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oz.eon.R;

/**
 * A modal alert in the style of the tutorial hints: icon, title, text (its links clickable) and
 * one confirm button. Without a listener the button just dismisses the alert.
 */
public class OZAlertPopupWindow extends PopupWindow {

    /**
     * Once set, this replaces the default dismiss, so the listener must dismiss the alert itself
     * when it should close.
     */
    public interface OnClickListener {
        void onConfirmClicked();
    }

    /**
     * Used for fonts and resources, and cast to Activity by showAtLocation, so it must be an
     * Activity there.
     */
    private Context context;
    private ImageView icon;
    private TextView title;
    private TextView text;
    private Button button;
    private OnClickListener onClickListener;

    public OZAlertPopupWindow(LayoutInflater inflater, Context context) {
        // Inflated without a parent and sized MATCH_PARENT both ways; the final true makes the
        // window focusable.
        super(inflater.inflate(R.layout.layout_tutorial_hint, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        View view = getContentView();
        icon = (ImageView) view.findViewById(R.id.tutorial_popup_icon);
        title = (TextView) view.findViewById(R.id.tutorial_hint_popup_title);
        text = (TextView) view.findViewById(R.id.tutorial_popup_text);
        button = (Button) view.findViewById(R.id.btn_tutorial_popup);

        // Font asset paths come from string resources; each alert loads its own Typeface objects.
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed)));
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed)));
        // Needed for links in the content text to respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setAnimationStyle(R.style.popup_animation);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the button does not dismiss.
                if (onClickListener != null) {
                    onClickListener.onConfirmClicked();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    /**
     * The content is a CharSequence, so spans such as links reach the TextView intact.
     */
    public void setTextContent(String titleText, CharSequence content) {
        title.setText(titleText);
        text.setText(content);
    }

    public void setButtonLabel(String label) {
        button.setText(label);
    }

    public void setButtonTextColor(int color) {
        button.setTextColor(color);
    }

    public void setButtonBackgroundColor(int color) {
        button.setBackgroundColor(color);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Shows the alert over the whole screen of the activity it was built for.
     */
    public void showAtLocation(int gravity, int x, int y) {
        // Anchored to the activity's decor view so the gravity and offsets are relative to the
        // whole window.
        showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, x, y);
    }
}
