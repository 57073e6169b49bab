/*
 * Unit checks of date bounds, number rounding, day headers and two custom views. They run with New
 * York time and the US locale, set in setUp and restored in tearDown. at builds epoch millis from
 * local fields in that zone, and end gives a day's last millisecond, so every bound is compared
 * with an exact instant. The dates sit on week, month, year and leap-year edges.
 */
package com.galvevio.mapleaccount

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.galvevio.mapleaccount.mainadapter.KindSumAdapter
import com.galvevio.mapleaccount.myview.ChartItem
import com.galvevio.mapleaccount.myview.ChartView
import com.galvevio.mapleaccount.myview.RecyclerViewWithEmpty
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.util.DataDealUtils
import com.galvevio.mapleaccount.util.MyDateUtils
import com.galvevio.mapleaccount.util.MyNumUtils
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * A zone with a nonzero UTC offset, so local days and UTC days differ.
     */
    private val zone = "America/New_York"
    private val oldZone = TimeZone.getDefault()
    private val oldLocale = Locale.getDefault()

    @Before
    fun setUp() {
        TestSupport.startProcess()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        Locale.setDefault(Locale.US)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(oldZone)
        Locale.setDefault(oldLocale)
    }

    /**
     * ms is multiplied by 1,000,000 because LocalDateTime takes nanoseconds.
     */
    private fun at(y: Int, mo: Int, d: Int, h: Int = 0, mi: Int = 0, s: Int = 0, ms: Int = 0) =
        LocalDateTime.of(y, mo, d, h, mi, s, ms * 1_000_000).atZone(ZoneId.of(zone)).toInstant().toEpochMilli()

    private fun end(y: Int, mo: Int, d: Int) = at(y, mo, d, 23, 59, 59, 999)

    @Test
    fun dayWeekMonthYearBoundsAreLocal() {
        val t = at(2024, 2, 14, 15, 30)
        assertEquals(at(2024, 2, 14), MyDateUtils.getDayBegin(t))
        assertEquals(end(2024, 2, 14), MyDateUtils.getDayEnd(t))
        // 14 February 2024 is a Wednesday, so its Sunday-to-Saturday week runs from the 11th to
        // the 17th.
        assertEquals(at(2024, 2, 11), MyDateUtils.getENWeekBegin(t))
        assertEquals(end(2024, 2, 17), MyDateUtils.getENWeekEnd(t))
        // A week that crosses the new year starts on the previous year's Sunday.
        assertEquals(at(2023, 12, 31), MyDateUtils.getENWeekBegin(at(2024, 1, 2, 8)))
        assertEquals(end(2024, 1, 6), MyDateUtils.getENWeekEnd(at(2024, 1, 2, 8)))
        assertEquals(at(2024, 2, 1), MyDateUtils.getMonthBegin(t))
        // 2024 is a leap year, so February ends on the 29th.
        assertEquals(end(2024, 2, 29), MyDateUtils.getMonthEnd(t))
        assertEquals(at(2024, 1, 1), MyDateUtils.getYearBegin(t))
        assertEquals(end(2024, 12, 31), MyDateUtils.getYearEnd(t))

        val jan31 = at(2023, 1, 31, 12)
        // The second argument is a 0-based month in the time's year. From 31 January, 1 gives
        // February, ending on the 28th in 2023 rather than spilling into March.
        assertEquals(at(2023, 1, 1), MyDateUtils.getMonthBeginByCurrentTime(jan31, 0))
        assertEquals(at(2023, 2, 1), MyDateUtils.getMonthBeginByCurrentTime(jan31, 1))
        assertEquals(end(2023, 2, 28), MyDateUtils.getMonthEndByCurrentTime(jan31, 1))
        assertEquals(end(2023, 4, 30), MyDateUtils.getMonthEndByCurrentTime(jan31, 3))
        assertEquals(end(2023, 12, 31), MyDateUtils.getMonthEndByCurrentTime(jan31, 11))
    }

    @Test
    fun aMondayFirstLocaleKeepsTheSundayToSaturdayWeek() {
        Locale.setDefault(Locale.GERMANY) // tearDown restores the locale
        assertEquals(at(2024, 2, 11), MyDateUtils.getENWeekBegin(at(2024, 2, 14, 15, 30)))
        assertEquals(end(2024, 2, 17), MyDateUtils.getENWeekEnd(at(2024, 2, 14, 15, 30)))
        // A Sunday begins its own week, even under a Monday-first locale.
        assertEquals(at(2024, 2, 18), MyDateUtils.getENWeekBegin(at(2024, 2, 18, 9)))
        assertEquals(end(2024, 2, 24), MyDateUtils.getENWeekEnd(at(2024, 2, 18, 9)))
    }

    @Test
    fun theExportTimeShowsHoursAndMinutes() {
        // Seconds are dropped, not rounded.
        assertEquals("2021-05-01 08:30", MyDateUtils.longToFormatYYYYMMDDHHMM(at(2021, 5, 1, 8, 30, 15)))
    }

    @Test
    fun dayHeadersSplitByLocalDayAndSumEachDay() {
        // 23:59 and 00:01 local fall on the same UTC day, so only local days split them.
        val items = listOf(
            Item(at(2024, 2, 14, 9), 0, "1.234", 1L).apply { id = 1 },
            Item(at(2024, 2, 14, 23, 59), 0, "2.5", 2L).apply { id = 2 },
            Item(at(2024, 2, 14, 23, 59, 30), 1, "10", 101L).apply { id = 3 },
            Item(at(2024, 2, 15, 0, 1), 1, "3.005", 101L).apply { id = 4 },
            Item(at(2024, 2, 20), 0, "4", 3L).apply { id = 5 }
        )
        // Each new local day gets a header row before its first item, carrying that item's id.
        // Three days and five items give eight rows.
        val withHeads = DataDealUtils.funAddHeadForList(items)
        assertEquals(listOf(1, 0, 0, 0, 1, 0, 1, 0), withHeads.map { it.isTop })
        assertEquals(listOf(1L, 1L, 2L, 3L, 4L, 4L, 5L, 5L), withHeads.map { it.id })

        val heads = DataDealUtils.funCalculateSum(withHeads).filter { it.isTop == 1 }
        // Day one's cost is 1.234 + 2.5 = 3.734, shown as 3.73. Day three's 4 shows as 4.00. A day
        // with no cost keeps "0".
        assertEquals(listOf("3.73", "0", "4.00"), heads.map { it.costSum })
        // Income of 10 shows as 10.00, and 3.005 rounds half-up to 3.01.
        assertEquals(listOf("10.00", "3.01", "0"), heads.map { it.incomeSum })
        assertTrue(DataDealUtils.funAddHeadForList(emptyList()).isEmpty())
    }

    @Test
    fun chartHeightUnitFollowsTheSizeOfALargerNegativeValue() {
        // For min -2 the expected unit is 1000 / 4 / 2 = 125, and for min -7 it is 1000 / 9 / 2 ≈
        // 55.6.
        for (min in listOf(-2f, -7f)) {
            val chart = ChartView(FlowKit.app).apply { setData(listOf(ChartItem(1f, "a"), ChartItem(min, "b"))) }
            // layout gives the view its 400 by 1000 size, and draw runs at that size before
            // heightUnit is read.
            chart.layout(0, 0, 400, 1000)
            chart.draw(Canvas(Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888)))
            assertEquals(1000f / (2 - min) / 2, chart.heightUnit, 0.001f)
        }
    }

    @Test
    fun listWithEmptyViewMovesItsObserverToTheNewAdapter() {
        val list = RecyclerViewWithEmpty(FlowKit.app)
        val empty = View(FlowKit.app)
        list.setEmptyView(empty)
        val first = KindSumAdapter(FlowKit.app)
        list.adapter = first
        // Setting the same adapter twice must still leave the empty view visible for an empty
        // adapter.
        list.adapter = first
        assertEquals(View.VISIBLE, empty.visibility)
        list.adapter = KindSumAdapter(FlowKit.app)
        // Replacing the adapter must unregister the observer on the old one.
        assertFalse(first.hasObservers())
    }

    @Test
    fun numbersRoundHalfUpAndBadInputGivesZero() {
        // Half-up at two places: 2.505 becomes 2.51 and -1.005 becomes -1.01, away from zero. The
        // string form drops trailing zeros, and "abc" gives "0".
        assertEquals("2.51", MyNumUtils.getNumScaleTwoS("2.505"))
        assertEquals("3.5", MyNumUtils.getNumScaleTwoS("3.50"))
        assertEquals("100", MyNumUtils.getNumScaleTwoS("100"))
        assertEquals("-1.01", MyNumUtils.getNumScaleTwoS(BigDecimal("-1.005")))
        assertEquals("0", MyNumUtils.getNumScaleTwoS("abc"))
        // The BigDecimal form keeps scale two, so 2.5 returns as 2.50 and 0.125 as 0.13, while an
        // empty string gives ZERO.
        assertEquals(BigDecimal("2.50"), MyNumUtils.getNumScaleTwo("2.5"))
        assertEquals(BigDecimal("0.13"), MyNumUtils.getNumScaleTwo("0.125"))
        assertEquals(BigDecimal.ZERO, MyNumUtils.getNumScaleTwo(""))
        // Rounds half-up to an Int. 3000000000 is above Int.MAX_VALUE (2147483647), so it gives 0,
        // the same as unreadable input.
        assertEquals(3, MyNumUtils.getNumInt("2.5"))
        assertEquals(2, MyNumUtils.getNumInt("2.49"))
        assertEquals(0, MyNumUtils.getNumInt("3000000000"))
        assertEquals(0, MyNumUtils.getNumInt("x"))
    }
}
