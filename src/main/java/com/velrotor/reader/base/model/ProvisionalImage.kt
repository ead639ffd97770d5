/*
 * An image's address, which may be null, with its width and height.
 */
package com.velrotor.reader.base.model

import java.io.Serializable

class ProvisionalImage(val url: String?, val width: Int, val height: Int) : Serializable
