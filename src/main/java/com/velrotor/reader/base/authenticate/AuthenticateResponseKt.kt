package com.velrotor.reader.base.authenticate

/**
 * The access check's answer: whether access is granted, and the catalog's secret when it is.
 */
class AuthenticateResponseKt(private val access: Boolean, private val secret: String?) {
    fun hasAccess(): Boolean = access

    fun getSecret(): String? = secret
}
