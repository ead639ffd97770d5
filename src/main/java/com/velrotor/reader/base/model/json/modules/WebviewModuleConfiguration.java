/*
 * Settings of the module TYPES maps to this class: the page URL, its height, title styling and how
 * the web view behaves. Absent keys leave height at 0, titleSize at 18 and titleFont empty.
 */
package com.velrotor.reader.base.model.json.modules;

public class WebviewModuleConfiguration extends ModuleItemConfiguration {
    String url;
    int height;
    float titleSize = 18f;
    String titleFont = "";
    String titleColor;
    boolean interactive;
    /**
     * These three default to true, so only an explicit false in the JSON turns one off.
     */
    boolean openInternally = true;
    boolean hardwareAcceleration = true;
    boolean cacheEnabled = true;
    String marginAboveTitle;
    String marginBelowTitle;
    String horizontalMargin;

    public String getUrl() { return url; }
    public int getHeight() { return height; }
    public float getTitleSize() { return titleSize; }
    public String getTitleFont() { return titleFont; }
    public String getTitleColor() { return titleColor; }
    public boolean getInteractive() { return interactive; }
    public boolean getOpenInternally() { return openInternally; }
    public boolean getHardwareAcceleration() { return hardwareAcceleration; }
    public boolean getCacheEnabled() { return cacheEnabled; }
    public String getMarginAboveTitle() { return marginAboveTitle; }
    public String getMarginBelowTitle() { return marginBelowTitle; }
    public String getHorizontalMargin() { return horizontalMargin; }
}
