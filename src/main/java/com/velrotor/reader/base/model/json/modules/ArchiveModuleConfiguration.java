/*
 * A module configuration with an archive visibility flag, true unless set otherwise, and a token.
 */
package com.velrotor.reader.base.model.json.modules;

public class ArchiveModuleConfiguration extends ModuleItemConfiguration {
    boolean archiveVisible = true;
    String token;

    public boolean isArchiveVisible() { return archiveVisible; }
    public String token() { return token; }
}
