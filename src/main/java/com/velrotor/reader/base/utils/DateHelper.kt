package com.velrotor.reader.base.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Dates as the content server writes them (yyyy-MM-dd) and as the screens show them.
 */
object DateHelper {
    @JvmStatic
    fun getToday(): String = LocalDate.now().toString()

    @JvmStatic
    fun getYesterday(): String = LocalDate.now().minusDays(1).toString()

    /** A formatter for the pattern in the device's time zone, so that it formats instants too. */
    @JvmStatic
    fun getDateTimeFormatter(pattern: String): DateTimeFormatter =
        DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault())

    /** Whether the date is one in the pattern; logs the message where it is not. */
    @JvmStatic
    fun validate(date: String, pattern: String, message: String): Boolean =
        runCatching { LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern)) }.onFailure { Logging.error(this, "$message: $date") }.isSuccess

    /** A yyyy-MM-dd date in another pattern; a date that does not parse stays as it is. */
    @JvmStatic
    fun formatDate(date: String?, pattern: String): String =
        runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofPattern(pattern)) }.getOrDefault(date ?: "")
}
