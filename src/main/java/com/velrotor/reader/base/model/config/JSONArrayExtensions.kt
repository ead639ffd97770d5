/*
 * Lists a JSON array's elements as objects, in order; an element that is not an object throws.
 */
package com.velrotor.reader.base.model.config

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.toJSONObjectList(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
