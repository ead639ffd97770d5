package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * One entry of a news feed: its headline, link, text and date.
 */
class FullRSS(val title: String, val link: String, val description: String, val pubDate: String) : Serializable
