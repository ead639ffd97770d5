package com.velrotor.reader.base.utils.android

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

object SystemUtil {
    /** The size in bytes of an object when serialized, as it is when it travels in an intent. */
    fun getObjectSize(value: Any): Int =
        ByteArrayOutputStream().also { bytes -> ObjectOutputStream(bytes).use { it.writeObject(value) } }.size()
}
