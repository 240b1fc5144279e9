package com.oz.mobile.ui.components.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oz.eon.R;
import com.oz.mobile.OZApp;

/**
 * A column of action buttons that opens and closes with its own toggle button (added last). Each
 * toggle posts an OZToggleFloatingActionMenu event with the new state.
 */
public class FloatingActionsMenu extends LinearLayout {

    private FloatingActionButton toggleButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toggleButton = new FloatingActionButton(getContext());
        toggleButton.setId(R.id.fab_toggle);
        toggleButton.setContentDescription(getContext().getString(R.string.fab_order));
        toggleButton.setBackground(new ColorDrawable(getResources().getColor(R.color.application_navigation_color)));
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
                OZApp.get().getEventBus().post(new OZToggleFloatingActionMenu(expanded));
            }
        });
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(toggleButton, new LayoutParams(size, size));
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != toggleButton) {
                getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
            }
        }
    }

    public void collapse() {
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The toggle button's colour while pressed.
     */
    public void setColorPressed(int color) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        background.addState(new int[]{}, toggleButton.getBackground());
        toggleButton.setBackground(background);
    }
}
