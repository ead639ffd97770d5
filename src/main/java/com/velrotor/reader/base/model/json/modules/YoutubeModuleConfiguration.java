/*
 * Title styling for the module TYPES maps here; without the keys, titleFont is empty, titleSize 18
 * and the other fields null.
 */
package com.velrotor.reader.base.model.json.modules;

public class YoutubeModuleConfiguration extends ModuleItemConfiguration {
    String backgroundColor;
    String titleColor;
    String titleFont = "";
    float titleSize = 18f;
    String marginAboveTitle;
    String titleMarginLeft;
    String titleMarginBottom;

    public String getBackgroundColor() { return backgroundColor; }
    public String getTitleColor() { return titleColor; }
    public String getTitleFont() { return titleFont; }
    /**
     * Returns the float boxed, so callers receive a Float as a Number.
     */
    public Number getTitleSize() { return titleSize; }
    public String getMarginAboveTitle() { return marginAboveTitle; }
    public String getTitleMarginLeft() { return titleMarginLeft; }
    public String getTitleMarginBottom() { return titleMarginBottom; }
}
