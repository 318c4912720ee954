/*
 * Formats and compares timestamps given in epoch seconds. Formatting functions take a UTC offset
 * in seconds and turn it into a SimpleTimeZone of offset times 1000 ms. The text therefore shows
 * wall-clock time at that offset rather than in the device zone. isToday, isTomorrow, isYesterday,
 * isCurrentHr and isPrevHour compare in the device's default zone instead. The getShortDate
 * overloads mix the two: the today or tomorrow label is chosen in the device zone, while the
 * fallback date text uses the given offset.
 */
package com.welrovan.smart.android.weather.common

import android.content.Context
import com.welrovan.smart.android.weather.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

object CalendarUtils {

    /**
     * The hour is unpadded and the minute is padded to two digits. For example, seconds 0 with
     * offset 3600 gives "1:00", and seconds 330 with offset 0 gives "0:05".
     */
    fun getTime(seconds: Long, timeOffset: Int): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = seconds * 1000
        // Setting the zone after the instant keeps the instant, so HOUR_OF_DAY and MINUTE are then
        // read in the offset zone.
        calendar.timeZone = SimpleTimeZone((timeOffset * 1000), "UTC")
        val minute = calendar[Calendar.MINUTE]
        return calendar[Calendar.HOUR_OF_DAY].toString() + ":" + if (minute < 10) "0$minute" else "$minute"
    }

    fun getFullTime(seconds: Long, timeOffset: Int): String {
        val myCal: Calendar = Calendar.getInstance(Locale.getDefault())
        myCal.timeInMillis = seconds * 1000
        val format: DateFormat = SimpleDateFormat("d MMM, HH:mm", Locale.getDefault())
        format.timeZone = SimpleTimeZone((timeOffset * 1000), "UTC")
        return format.format(myCal.time)
    }

    /**
     * Formats the current moment; the trailing space in the pattern appears in the result.
     */
    fun getFullTime(timeOffset: Int): String {
        val myCal: Calendar = Calendar.getInstance(Locale.getDefault())
        val format: DateFormat = SimpleDateFormat("hh:mm a, EEE d MMM ", Locale.getDefault())
        format.timeZone = SimpleTimeZone((timeOffset * 1000), "UTC")
        return format.format(myCal.time)
    }

    /**
     * True only when the timestamp falls on today's date and in the current hour of day, both in
     * the device zone.
     */
    fun isCurrentHr(seconds: Long): Boolean {
        if (isToday(seconds)) {
            val myCal1: Calendar = Calendar.getInstance(Locale.getDefault())
            myCal1.timeInMillis = seconds * 1000
            val myCal2: Calendar = Calendar.getInstance(Locale.getDefault())
            return myCal2.get(Calendar.HOUR_OF_DAY) == myCal1.get(Calendar.HOUR_OF_DAY)
        }
        return false
    }

    fun isPrevHour(seconds: Long): Boolean {
        val myCal2: Calendar = Calendar.getInstance(Locale.getDefault())
        // Moving back 60 minutes and matching hour, year and day lets a call at 00:30 match a
        // timestamp from 23:xx yesterday.
        myCal2.add(Calendar.HOUR, -1)
        val myCal1: Calendar = Calendar.getInstance(Locale.getDefault())
        myCal1.timeInMillis = seconds * 1000
        return myCal2.get(Calendar.HOUR_OF_DAY) == myCal1.get(Calendar.HOUR_OF_DAY)
                && myCal2[Calendar.YEAR] == myCal1[Calendar.YEAR]
                && myCal2[Calendar.DAY_OF_YEAR] == myCal1[Calendar.DAY_OF_YEAR]
    }

    /**
     * Matches against the device zone's offset at this moment, including daylight saving; for
     * example, a zone at UTC+2 compares against 7200.
     */
    fun isSameTimeZone(timeOffset: Int): Boolean {
        return timeOffset == TimeZone.getDefault()
            .getOffset(System.currentTimeMillis()) / 1000
    }

    fun getTimeHr(
        seconds: Long,
        timeZoneOffset: Int,
        locale: Locale = Locale.getDefault()
    ): String {
        val myCal: Calendar = Calendar.getInstance(locale)
        myCal.timeInMillis = seconds * 1000
        val format: DateFormat = SimpleDateFormat("hh:mm a", locale)
        format.timeZone = SimpleTimeZone((timeZoneOffset * 1000), "UTC")
        // Upper-casing affects the day-period marker, so a result such as "07:05 pm" becomes
        // "07:05 PM" in locales that use lower case.
        return format.format(myCal.time).uppercase(locale)
    }

    fun getFormattedDate(seconds: Long, locale: Locale = Locale.getDefault()): String {
        val myCal: Calendar = Calendar.getInstance(locale)
        myCal.timeInMillis = seconds * 1000
        // No zone is set, so the date is in the device zone.
        val format: DateFormat = SimpleDateFormat("EEEE, MMM d", locale)
        return format.format(myCal.time)
    }


    /**
     * The labels are fixed English text, and the today and tomorrow checks ignore timeZoneOffset.
     */
    fun getShortDate(seconds: Long, timeZoneOffset: Int, locale: Locale = Locale.getDefault()): String {
        if (isToday(seconds) ) {
            return("Today")
        } else if (isTomorrow(seconds)) {
            return ("Tomorrow")
        } else {
            val myCal: Calendar = Calendar.getInstance(locale)
            myCal.timeInMillis = seconds * 1000
            val format: DateFormat = SimpleDateFormat("d MMM", locale)
            format.timeZone = SimpleTimeZone((timeZoneOffset * 1000), "UTC")
            return (format.format(myCal.time))
        }
    }

    /**
     * Same as the overload above, but the labels come from string resources.
     */
    fun getShortDate(context: Context, seconds: Long, timeZoneOffset: Int, locale: Locale = Locale.getDefault()): String {
        if (isToday(seconds) ) {
            return(context.getString(R.string.today))
        } else if (isTomorrow(seconds)) {
            return (context.getString(R.string.tomorrow))
        } else {
            val myCal: Calendar = Calendar.getInstance(locale)
            myCal.timeInMillis = seconds * 1000
            val format: DateFormat = SimpleDateFormat("d MMM", locale)
            format.timeZone = SimpleTimeZone((timeZoneOffset * 1000), "UTC")
            return (format.format(myCal.time))
        }
    }

    fun getShortDayOfWeek(seconds: Long, timeZoneOffset: Int, locale: Locale = Locale.getDefault()): String {
        val myCal: Calendar = Calendar.getInstance(locale)
        myCal.timeInMillis = seconds * 1000
        val format: DateFormat = SimpleDateFormat("EEEE", locale)
        format.timeZone = SimpleTimeZone((timeZoneOffset * 1000), "UTC")
        return (format.format(myCal.time))
    }

    fun getNumericDate(seconds: Long, locale: Locale = Locale.getDefault()) : String {
        val myCal: Calendar = Calendar.getInstance(locale)
        myCal.timeInMillis = seconds * 1000
        // For 5 March this gives "5/03".
        val format: DateFormat = SimpleDateFormat("d/MM", locale)
        return (format.format(myCal.time))
    }

    fun getFormattedHour(seconds: Long,  locale: Locale = Locale.getDefault()): String {
        val date = Date(seconds * 1000)
        // Uses the locale's short time style in the device zone.
        return DateFormat.getTimeInstance(DateFormat.SHORT,  locale).format(date)
    }

    fun isToday(seconds: Long, locale: Locale = Locale.getDefault()): Boolean {
        val myCal: Calendar = Calendar.getInstance(locale)
        val myCal2: Calendar = Calendar.getInstance(locale)
        myCal2.timeInMillis = seconds * 1000
        // Comparing the year as well keeps the same day-of-year in different years from matching.
        return (myCal[Calendar.YEAR] == myCal2[Calendar.YEAR]
                && myCal[Calendar.DAY_OF_YEAR] == myCal2[Calendar.DAY_OF_YEAR])
    }

    fun isTomorrow(seconds: Long, locale: Locale = Locale.getDefault()): Boolean {
        val now: Calendar = Calendar.getInstance(locale)
        val myCal2: Calendar = Calendar.getInstance(locale)
        myCal2.timeInMillis = seconds * 1000
        // Adding to DAY_OF_YEAR rolls over into the next year, so on 31 December a timestamp on 1
        // January of the next year counts as tomorrow.
        now.add(Calendar.DAY_OF_YEAR, 1)

        return (now[Calendar.YEAR] == myCal2[Calendar.YEAR]
                && now[Calendar.DAY_OF_YEAR] == myCal2[Calendar.DAY_OF_YEAR])
    }

    fun isYesterday(seconds: Long, locale: Locale = Locale.getDefault()): Boolean {
        val now: Calendar = Calendar.getInstance(locale)
        val myCal2: Calendar = Calendar.getInstance(locale)
        myCal2.timeInMillis = seconds * 1000
        // Rolls back across the year boundary the same way, so on 1 January a timestamp on 31
        // December counts as yesterday.
        now.add(Calendar.DAY_OF_YEAR, -1)

        return (now[Calendar.YEAR] == myCal2[Calendar.YEAR]
                && now[Calendar.DAY_OF_YEAR] == myCal2[Calendar.DAY_OF_YEAR])
    }

}
