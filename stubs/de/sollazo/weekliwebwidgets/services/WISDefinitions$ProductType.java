package de.sollazo.weekliwebwidgets.services;

/**
 * Stand-in for the Sollazo web-widget SDK's product types (WISDefinitions.ProductType, under the
 * name the app imports): the kinds of document a widget opens.
 */
public enum WISDefinitions$ProductType {
    WISProductTypeUnknown, WISProductTypeBrochure, WISProductTypePublication;

    /** The type for the number the SDK puts in its intents; unknown numbers are unknown types. */
    public static WISDefinitions$ProductType fromValue(int value) {
        return value > 0 && value < values().length ? values()[value] : WISProductTypeUnknown;
    }
}
