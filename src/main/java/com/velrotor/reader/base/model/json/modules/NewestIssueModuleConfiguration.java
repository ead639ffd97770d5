/*
 * Holds the settings of the module whose moduleId TYPES maps to this class: the issues to show,
 * related content, backgrounds per screen and title styling. Moshi fills the fields from JSON keys
 * of the same name, so a key that is absent leaves the field at its initializer: null for strings
 * and lists, false for booleans, and the values set below.
 */
package com.velrotor.reader.base.model.json.modules;

import java.util.List;

public class NewestIssueModuleConfiguration extends ModuleItemConfiguration {
    String mode;
    List<String> catalogIds;
    /**
     * When the key is absent from the JSON, the related count stays 5.
     */
    int relatedCount = 5;
    String relatedTag;
    String relatedCategory;
    String relatedSortOrder;
    String relatedDateFilter;
    String backgroundImage;
    String backgroundImagePhone;
    String backgroundImageTabletPortrait;
    String backgroundImageTabletLandscape;
    boolean coverAsBackground;
    String clickTrackingEvent;
    /**
     * Boxed, so it stays null when the key is absent, unlike the boolean fields, which fall back
     * to false.
     */
    Boolean showUpdateNotice;
    boolean showFirstSection;
    String backgroundColor;
    String subtitle;
    String subtitleColor;
    String titleColor;
    String fontName;
    /**
     * Also boxed: null means no size was configured.
     */
    Integer subtitleFontSize;
    /**
     * Kept at 24 unless the JSON sets it.
     */
    float titleFontSize = 24f;
    String titleBottomMargin;
    String horizontalMargin;

    public String getMode() { return mode; }
    public List<String> getCatalogIds() { return catalogIds; }
    public int getRelatedCount() { return relatedCount; }
    public String getRelatedTag() { return relatedTag; }
    public String getRelatedCategory() { return relatedCategory; }
    public String getRelatedSortOrder() { return relatedSortOrder; }
    public String getRelatedDateFilter() { return relatedDateFilter; }
    public String getBackgroundImage() { return backgroundImage; }
    public String getBackgroundImagePhone() { return backgroundImagePhone; }
    public String getBackgroundImageTabletPortrait() { return backgroundImageTabletPortrait; }
    public String getBackgroundImageTabletLandscape() { return backgroundImageTabletLandscape; }
    public boolean useCoverAsBackground() { return coverAsBackground; }
    public String getClickTrackingEvent() { return clickTrackingEvent; }
    public Boolean getShowUpdateNotice() { return showUpdateNotice; }
    public boolean getShowFirstSection() { return showFirstSection; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getSubtitle() { return subtitle; }
    public String getSubtitleColor() { return subtitleColor; }
    public String getTitleColor() { return titleColor; }
    public String getFontName() { return fontName; }
    public Integer getSubtitleFontSize() { return subtitleFontSize; }
    public float getTitleFontSize() { return titleFontSize; }
    public String getTitleBottomMargin() { return titleBottomMargin; }
    public String getHorizontalMargin() { return horizontalMargin; }

    /** Whether a background image is configured for any screen. */
    public boolean hasBackgroundImage() {
        // True if at least one of the four is non-null; for example, with only
        // backgroundImagePhone set it gives true. An empty string still counts as set, since only
        // null is checked.
        return backgroundImage != null || backgroundImagePhone != null || backgroundImageTabletPortrait != null
                || backgroundImageTabletLandscape != null;
    }
}
