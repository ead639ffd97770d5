/*
 * Settings of the module TYPES maps here; absent keys keep count 7 and dateFormat "dd.MM.".
 */
package com.velrotor.reader.base.model.json.modules;

public class PublicationModuleConfiguration extends ModuleItemConfiguration {
    int count = 7;
    String dateFormat = "dd.MM.";

    public int getCount() { return count; }
    public String getDateFormat() { return dateFormat; }
}
