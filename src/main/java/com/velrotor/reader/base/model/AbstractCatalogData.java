package com.velrotor.reader.base.model;

/**
 * What every stored issue has in common.
 */
public abstract class AbstractCatalogData {
    /** How much of an issue is kept on the device. */
    public enum PartialContent { Full }
}
