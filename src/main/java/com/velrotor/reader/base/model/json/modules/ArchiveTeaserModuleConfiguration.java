/*
 * A module configuration with a background color, plus the years and deviation days kept as text.
 * These two default to "1" and "7" when not set.
 */
package com.velrotor.reader.base.model.json.modules;

public class ArchiveTeaserModuleConfiguration extends ModuleItemConfiguration {
    String backgroundColor;
    String years = "1";
    String deviationDays = "7";

    public String getBackgroundColor() { return backgroundColor; }
    public String getYears() { return years; }
    public String getDeviationDays() { return deviationDays; }
}
