package com.velrotor.reader.base.model

/**
 * A section of an issue: its number, name and the pages it spans.
 */
class Section(val sectionNumber: Int, val name: String?, val firstPage: Int, val lastPage: Int)
