package com.velrotor.reader.base.model.templatepackage

/**
 * The article engine's page that a download stored for a customer: its name, version and where it
 * came from.
 */
class TemplatePackage(private val customer: String, private val name: String, private val version: String, private val url: String) {
    fun getCustomer() = customer

    fun getName() = name

    fun getVersion() = version

    fun getUrl() = url
}
