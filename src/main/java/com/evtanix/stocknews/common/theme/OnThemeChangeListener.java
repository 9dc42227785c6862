package com.evtanix.stocknews.common.theme;

/**
 * theme change listener
 */
public interface OnThemeChangeListener {
    /**
     * A callback interface for theme mode changed.
     */
    void notifyThemeChanged();
}
