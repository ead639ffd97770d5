package com.velrotor.reader.base.model.json.modules;

import java.io.Serializable;

/**
 * A module of a page or tab, read from the configuration by the keys of its fields; moduleId names
 * the module type (and so the configuration class, see ModuleConfigurationAdapterFactory).
 */
public class ModuleItemConfiguration implements Serializable {
    public String moduleId = "";
    String title;
    boolean disabled;

    public String getTitle() {
        return title;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
