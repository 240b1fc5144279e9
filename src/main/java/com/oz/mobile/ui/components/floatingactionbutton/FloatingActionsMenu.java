package com.oz.mobile.ui.components.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A floating actions menu whose expand button's pressed colour can be set from code.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the pressed colour of the button that expands and collapses the menu.
     */
    public void setColorPressed(int color) {
        com.getbase.floatingactionbutton.FloatingActionButton addButton =
                findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        addButton.setColorPressed(color);
    }
}
