/*
 * Formats epoch-second timestamps for story displays. Both time-ago methods reduce a millisecond
 * gap to whole minutes and hours by truncating division, and share formatRelativeTime below 12
 * hours. Beyond that, formatTimeAgo shows a zoned absolute date and the market version returns an
 * empty string. isDateInTheFuture parses a caller-given pattern and treats failure as false.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import arrow.core.Try
import arrow.core.getOrElse
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * Keys accepted by the zone-aware formatters. Each value is a zone ID passed to
     * TimeZone.getTimeZone.
     */
    private val timeZoneAbbreviations = hashMapOf(
        Pair("EST", "America/New_York"),
        Pair("HST", "Pacific/Honolulu"),
        Pair("MST", "America/Denver"),
        Pair("ACT", "Australia/Darwin"),
        Pair("AET", "Australia/Sydney"),
        Pair("AGT", "America/Argentina/Buenos_Aires"),
        Pair("ART", "Africa/Cairo"),
        Pair("AST", "America/Anchorage"),
        Pair("BET", "America/Sao_Paulo"),
        Pair("BST", "Asia/Dhaka"),
        Pair("CAT", "Africa/Harare"),
        Pair("CNT", "America/St_Johns"),
        Pair("CST", "America/Chicago"),
        Pair("CTT", "Asia/Shanghai"),
        Pair("EAT", "Africa/Addis_Ababa"),
        Pair("ECT", "Europe/Paris"),
        Pair("IET", "America/Indiana/Indianapolis"),
        Pair("IST", "Asia/Kolkata"),
        Pair("JST", "Asia/Tokyo"),
        Pair("MIT", "Pacific/Apia"),
        Pair("NET", "Asia/Yerevan"),
        Pair("NST", "Pacific/Auckland"),
        Pair("PLT", "Asia/Karachi"),
        Pair("PNT", "America/Phoenix"),
        Pair("PRT", "America/Puerto_Rico"),
        Pair("PST", "America/Los_Angeles"),
        Pair("SST", "Pacific/Guadalcanal"),
        Pair("VST", "Asia/Ho_Chi_Minh")
    )

    private fun formatDateInZone(timeZoneAbbreviation: String, seconds: Long): String {
        val date = seconds.toDate()
        // The pattern ends in a space so that formatTimeAgo can append the abbreviation directly,
        // giving output such as "... 03:05 PM EST".
        val dateFormat = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US).apply {
            timeZone = TimeZone.getTimeZone(timeZoneAbbreviations[timeZoneAbbreviation])
        }
        return dateFormat.format(date)
    }

    /**
     * Inputs are epoch seconds, and multiplying by 1000 gives the milliseconds that Date expects.
     */
    private fun Long.toDate(): Date = Date(this * 1000)

    private fun Long.minutesToHours(): Long = this / 60

    private fun Long.secondsToMinutes(): Long = this / 60

    private fun Long.millisToSeconds(): Long = this / 1000

    private fun formatRelativeTime(diffMinutes: Long, diffHours: Long, context: Context): String {
        val resources = context.applicationContext.resources
        var minutes = diffMinutes.toInt()
        // A zero or negative gap, such as a timestamp slightly in the future, is shown as one
        // minute.
        if (minutes <= 0) minutes = 1
        // From 60 minutes up, the truncated hour count is used, e.g. 150 minutes shows 2 hours.
        val timeAgo: String = if (minutes < 60) {
            resources.getQuantityString(R.plurals.plural_mins_story_detail, minutes, minutes)
        } else {
            resources.getQuantityString(R.plurals.plural_hour_story_detail, diffHours.toInt(), diffHours)
        }
        return timeAgo
    }

    fun formatDate(seconds: Long): String {
        val date = seconds.toDate()
        // No zone is set, so the day comes from the device's default zone.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        return dateFormat.format(date)
    }

    // Relative time for anything under 12 hours old, otherwise the full date in the given zone.
    fun formatTimeAgo(timestamp: Long, timeZoneAbbreviation: String, context: Context): String {
        val now = System.currentTimeMillis()
        // Worked case: a timestamp 3 h 20 m old gives 12,000,000 ms, then 12,000 s, 200 min and 3
        // h, so the hour plural is used with 3. At 12 h or more, the zoned date plus abbreviation
        // is returned instead.
        val diff = now - (timestamp * 1000)
        val diffMinutes = diff.millisToSeconds().secondsToMinutes()
        val diffHours = diffMinutes.minutesToHours()
        return when {
            diffHours < 12 -> formatRelativeTime(diffMinutes, diffHours, context)
            else -> formatDateInZone(timeZoneAbbreviation, timestamp) + timeZoneAbbreviation
        }
    }

    // Both dates are round-tripped through the market's zone format before comparing.
    fun formatTimeAgoInMarket(
        timestamp: Int,
        currentDate: Date,
        timezone: MarketTimezone?,
        context: Context
    ): String {
        // A null timezone falls back to the device's default zone.
        val dateFormat = SimpleDateFormat("MMM. dd, yyyy, hh:mm a ", Locale.US).apply {
            timeZone =
                if (timezone != null) TimeZone.getTimeZone(timeZoneAbbreviations[timezone.abbreviation])
                else TimeZone.getDefault()
        }
        // Formatting to minute precision and parsing back in the same zone drops seconds, so the
        // gap is counted between whole minutes, e.g. 10:00:59 to 10:01:01 counts as one minute.
        val startDate = dateFormat.parse(dateFormat.format(timestamp.toLong().toDate()))
        val endDate = dateFormat.parse(dateFormat.format(currentDate))
        val diff = endDate.time - startDate.time
        val diffMinutes = diff.millisToSeconds().secondsToMinutes()
        val diffHours = diffMinutes.minutesToHours()

        // Unlike formatTimeAgo, gaps of 12 hours or more give an empty string rather than a date.
        return when {
            diffHours < 12 -> formatRelativeTime(diffMinutes, diffHours, context)
            else -> ""
        }
    }

    fun isDateInTheFuture(date: String, dateFormat: String): Boolean {
        val format = SimpleDateFormat(dateFormat, Locale.getDefault())
        // Try turns a parse exception into false. The parsed date, read with the device locale, is
        // compared against the current instant.
        return Try {
            format.parse(date).after(Date())
        }.getOrElse { false }
    }

}
