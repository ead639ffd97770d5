/*
 * A search hit, naming the issue by customer and catalog number.
 */
package com.velrotor.reader.base.model

import java.io.Serializable

interface SearchResult : Serializable {
    val customer: String
    val catalogId: Int
}
