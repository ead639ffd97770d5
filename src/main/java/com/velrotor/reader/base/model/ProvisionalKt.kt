package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * The issues the content server offers for a request.
 */
class ProvisionalKt(val provisionalItems: List<ProvisionalItem>) : Serializable {
    class ProvisionalItem : Serializable
}
