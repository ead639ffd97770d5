package com.velrotor.reader.base.di;

/**
 * The core library's entry points on the app component.
 */
public interface CoreEntryPoint {
}
