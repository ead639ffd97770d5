/*
 * Reads the "type" field; a missing or empty one gives null.
 */
package com.velrotor.reader.base.utils.android

import org.json.JSONObject

fun JSONObject.tabbarType(): String? = optString("type").takeIf { it.isNotEmpty() }
