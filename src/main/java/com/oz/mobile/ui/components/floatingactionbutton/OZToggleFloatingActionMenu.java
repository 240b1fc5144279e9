package com.oz.mobile.ui.components.floatingactionbutton;

/**
 * Event posted when the floating ordering menu opens or closes; the browse list shows or hides
 * its shader with it.
 */
public class OZToggleFloatingActionMenu {
    private boolean menuExpanded;

    public OZToggleFloatingActionMenu(boolean menuExpanded) {
        this.menuExpanded = menuExpanded;
    }

    public boolean isMenuExpanded() {
        return menuExpanded;
    }
}
