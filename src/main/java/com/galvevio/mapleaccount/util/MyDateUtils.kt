/*
 * Converts epoch-millisecond timestamps into display strings and into inclusive start and end
 * instants for a day, a Sunday-first week, a month or a year. Each method builds a new Calendar or
 * SimpleDateFormat, so calls share no state and use the device's default time zone and locale at
 * call time. Begin methods return 00:00:00.000 on the first day and end methods 23:59:59.999 on
 * the last. A begin and end pair from the same input therefore bounds a range with inclusive
 * comparisons on both sides.
 */
package com.galvevio.mapleaccount.util

import android.content.Context
import com.galvevio.mapleaccount.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MyDateUtils {
    private const val TAG = "DateUtils"

    /**
     * 2021-05-01 08:30
     */
    private const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"

    /**
     * 2021.05.01
     */
    private const val YYYY_MM_DD = "yyyy.MM.dd"

    /**
     * 5-25
     */
    private const val M_D = "M-d"

    /**
     * 2001-12
     */
    private const val YYYY_MM = "yyyy-MM"

    /**
     * Builds the text from the R.string.mm_dd resource with month and day as plain numbers, so
     * order and separator come from the localized resource rather than a fixed pattern; month 5,
     * day 25 is passed as "5" and "25".
     */
    fun longToFormatMDLocal(context: Context, timeInMillis: Long): String {
        val c: Calendar = Calendar.getInstance()
        c.timeInMillis = timeInMillis
        //注意，Calendar对象默认一月为0
        val month: Int = c.get(Calendar.MONTH) + 1
        val day: Int = c.get(Calendar.DAY_OF_MONTH)

        return context.getString(R.string.mm_dd, month.toString(), day.toString())
    }

    /**
     * The one-letter M and d fields do not pad, so month 1, day 3 formats as 1-3; format accepts
     * the Long because DateFormat treats a Number as milliseconds.
     */
    fun longToFormatMD(timeInMillis: Long): String {
        return SimpleDateFormat(
            M_D,
            Locale.getDefault()
        ).format(timeInMillis)
    }



    fun longToFormatYYYYMM(timeInMillis: Long): String {
        return SimpleDateFormat(
            YYYY_MM,
            Locale.getDefault()
        ).format(timeInMillis)
    }

    fun longToFormatYYYYMMDD(timeInMillis: Long): String {
        return SimpleDateFormat(
            YYYY_MM_DD,
            Locale.getDefault()
        ).format(timeInMillis)
    }

    fun longToFormatYYYYMMDDHHMM(timeInMillis: Long): String {
        return SimpleDateFormat(
            YYYY_MM_DD_HH_MM,
            Locale.getDefault()
        ).format(timeInMillis)
    }

    /**
     * 获取00：00:00:00的时间戳
     */
    fun getDayBegin(timeInMillis: Long): Long {
        // Using HOUR_OF_DAY clears the time on the 24-hour clock, so an input at 20:45 returns
        // 00:00:00.000 of that same local day.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 获取23：59:59:999的时间戳
     */
    fun getDayEnd(timeInMillis: Long): Long {
        // Pairs with getDayBegin: for the same input the two results lie 86,399,999 ms apart on a
        // day without a clock change.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    /**
     * 获取一周中最后一天的时间戳
     */
    fun getENWeekEnd(timeInMillis: Long): Long {
        // The date moves to Saturday within the Sunday-first week, whatever the default locale's
        // first day, so the time stays in that same week.
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.SUNDAY
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SATURDAY // Set the last day of the week
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.timeInMillis
    }

    /**
     * A Wednesday input moves back to the preceding Sunday at 00:00, and a Sunday input stays on
     * its own day; firstDayOfWeek is set before the date so the week found is the Sunday-first
     * one.
     */
    fun getENWeekBegin(timeInMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.SUNDAY
        calendar.timeInMillis = timeInMillis
        // Sunday within the same Sunday-first week; pair this with getENWeekEnd for an inclusive
        // week range.
        calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY // Set the first day of the week
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Only the day and time fields change, so the input's year and month are kept; any time in a
     * month returns its first day at 00:00:00.000.
     */
    fun getMonthBegin(timeInMillis: Long): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun getMonthEnd(timeInMillis: Long): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // getActualMaximum reads the length of the input's own month, so February gives 28 or 29
        // depending on leap year and April gives 30.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    fun getYearBegin(timeInMillis: Long): Long {
        var calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // The result is the first day of January of the input's year at 00:00:00.000, because
        // DAY_OF_YEAR, set last, decides the date.
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        calendar.set(Calendar.DAY_OF_YEAR, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun getYearEnd(timeInMillis: Long): Long {
        var calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // December always has 31 days, so a fixed 31 is valid here, unlike in getMonthEnd.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER)
        calendar.set(Calendar.DAY_OF_MONTH, 31)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    // 获取指定月份的开始时间
    fun getMonthBeginByCurrentTime(
        timeInMillis: Long,
        month: Int
    ): Long {

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // month is a zero-based Calendar value in the input's year; the default Calendar is
        // lenient, so 12 rolls to January of the next year and -1 to December of the previous. All
        // fields are set before the next read, so the input's day of month cannot push the result
        // into another month.
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // 获取指定月份的结束时间
    fun getMonthEndByCurrentTime(
        timeInMillis: Long,
        month: Int
    ): Long {

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        // Move to the first day so a long current month does not overflow into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.MONTH, month)
        // Here getActualMaximum uses the new month: month 1 in a leap year gives the 29th at
        // 23:59:59.999.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }
}
