package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * A stored issue that a newer one replaces.
 */
class ProvisionalReplace(val customerName: String, val catalogNumber: Int) : Serializable
