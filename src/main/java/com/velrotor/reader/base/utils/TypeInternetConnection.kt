package com.velrotor.reader.base.utils

/**
 * The kind of connection the device is online through.
 */
enum class TypeInternetConnection { TYPE_INTERNET_UNKNOWN, TYPE_MOBILE_DATA, TYPE_WIFI, TYPE_NO_CONNECTION }
