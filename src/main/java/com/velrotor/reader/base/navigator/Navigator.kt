package com.velrotor.reader.base.navigator

/**
 * Opens the reader's screens.
 */
class Navigator
