/*
 * Adds no fields, so these entries carry only the base fields.
 */
package com.velrotor.reader.base.model.json.modules;

public class SearchModuleConfiguration extends ModuleItemConfiguration {
}
