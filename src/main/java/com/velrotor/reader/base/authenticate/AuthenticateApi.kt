package com.velrotor.reader.base.authenticate

/**
 * The publisher's access check: asks the server whether the user may open a catalog.
 */
interface AuthenticateApi {
    suspend fun authenticate(
        path: String, customer: String?, catalog: Int?, email: String?, password: String?,
        subscriptionsNumber: String?, voucher: String?, localShelf: String?, version: String
    ): AuthenticateResponseKt
}
