/*
 * Final class whose body is empty, with no fields or methods.
 */
package de.lorvanix;

public final class EmptyHolderO {}
