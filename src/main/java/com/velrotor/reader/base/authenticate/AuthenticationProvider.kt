package com.velrotor.reader.base.authenticate

/**
 * Signs users in and out and checks their access to a catalog; AuthenticateManager holds the one
 * in use.
 */
abstract class AuthenticationProvider {
    sealed class ProviderName {
        object STANDARD : ProviderName()
    }

    open fun getName(): ProviderName = ProviderName.STANDARD
}
