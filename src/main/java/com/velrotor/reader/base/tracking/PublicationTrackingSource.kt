package com.velrotor.reader.base.tracking

/**
 * Where the user opened an issue from.
 */
enum class PublicationTrackingSource {
    Deeplink, Search, Section, NewestIssue, Related, Archive, Downloads, Other;

    fun toExtra(): String = name
}
