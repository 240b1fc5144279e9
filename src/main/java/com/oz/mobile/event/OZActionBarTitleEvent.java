/*
 * Carries an action bar title and a flag for showing a back icon; both stay mutable after
 * construction.
 */
package com.oz.mobile.event;

public class OZActionBarTitleEvent {
    private String title;
    private boolean showBackIcon;

    /**
     * The title-only form hides the back icon.
     */
    public OZActionBarTitleEvent(String title) {
        this.title = title;
        this.showBackIcon = false;
    }

    public OZActionBarTitleEvent(String title, boolean showBackIcon) {
        this.title = title;
        this.showBackIcon = showBackIcon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowingBackIcon() {
        return showBackIcon;
    }

    public void setShowBackIcon(boolean showBackIcon) {
        this.showBackIcon = showBackIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
