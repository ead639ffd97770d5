/*
 * Settings of the module TYPES maps to this class: the issue ids it shows, whether to show the
 * first page or hide on tablets, and title styling. Absent keys leave titleFont empty,
 * titleTextSize at 18 and the other fields null or false.
 */
package com.velrotor.reader.base.model.json.modules;

import java.util.List;

public class SectionModuleConfiguration extends ModuleItemConfiguration {
    List<String> issueIds;
    boolean showFirstPage;
    boolean hideOnTablet;
    String titleFont = "";
    String titleColor;
    String backgroundColor;
    float titleTextSize = 18f;
    String marginAboveTitle;
    String marginBelowTitle;
    String titleMarginLeft;

    public List<String> getIssueIds() { return issueIds; }
    public boolean getShowFirstPage() { return showFirstPage; }
    public boolean getHideOnTablet() { return hideOnTablet; }
    public String getTitleFont() { return titleFont; }
    public String getTitleColor() { return titleColor; }
    public String getBackgroundColor() { return backgroundColor; }
    public float getTitleTextSize() { return titleTextSize; }
    public String getMarginAboveTitle() { return marginAboveTitle; }
    public String getMarginBelowTitle() { return marginBelowTitle; }
    public String getTitleMarginLeft() { return titleMarginLeft; }

    @Override
    public String toString() {
        // Lists only issueIds and showFirstPage, leaving out the styling fields.
        return "SectionModuleConfiguration(issueIds=" + issueIds + ", showFirstPage=" + showFirstPage + ")";
    }
}
