package de.lorvanix;

import components.ViewModelGraph;

import entries.ViewModelEntries;

import generated.ComponentMarker;

/**
 * Combines the view-model graph and the factory entry in one type.
 */
public abstract class ViewModelInjectorBase implements
    ViewModelGraph,
    ViewModelEntries.FactoryEntry,
    ComponentMarker {
}
