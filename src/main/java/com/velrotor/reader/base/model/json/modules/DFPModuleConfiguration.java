/*
 * A module configuration for an ad slot. It holds the unit and template ids, targeting given as a
 * single key or as lists of keys and values, colors, and the title's size, font and margins. The
 * title size starts at 18 and the font at empty text, while the three margins start at 0.
 */
package com.velrotor.reader.base.model.json.modules;

import java.util.List;

public class DFPModuleConfiguration extends ModuleItemConfiguration {
    String adUnitId;
    String templateId;
    String targetingKey;
    List<String> targetingKeys;
    List<String> targetingValues;
    String titleColor;
    String backgroundColor;
    int titleSize = 18;
    String titleFont = "";
    int titleMarginLeft;
    int titleMarginTop;
    int titleMarginBottom;
    /**
     * Boxed, so a width or height that is never set stays null and can be told apart from an
     * explicit 0.
     */
    Integer adWidth;
    Integer adHeight;

    public String getAdUnitId() { return adUnitId; }
    public String getTemplateId() { return templateId; }
    public String getTargetingKey() { return targetingKey; }
    public List<String> getTargetingKeys() { return targetingKeys; }
    public List<String> getTargetingValues() { return targetingValues; }
    public String getTitleColor() { return titleColor; }
    public String getBackgroundColor() { return backgroundColor; }
    public int getTitleSize() { return titleSize; }
    public String getTitleFont() { return titleFont; }
    public int getTitleMarginLeft() { return titleMarginLeft; }
    public int getTitleMarginTop() { return titleMarginTop; }
    public int getTitleMarginBottom() { return titleMarginBottom; }
    public Integer getAdWidth() { return adWidth; }
    public Integer getAdHeight() { return adHeight; }
}
