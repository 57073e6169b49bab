/*
 * Robolectric tests that drive the chart screen through its real widgets. Each test stores items
 * through FlowKit.store, opens the chart from the toolbar, and switches type and period as a user
 * would. It then reads totals, averages, line points, pie slices and list rows off the screen.
 * Every action is followed by TestSupport.settle before anything is read. The amounts are chosen
 * so that every expected total, average and rounded kind sum can be worked out by hand.
 */
package com.galvevio.mapleaccount

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.util.MyDateUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import com.jaredrummler.materialspinner.MaterialSpinner
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChartTest {
    private lateinit var activity: MainActivity
    /**
     * Noon keeps the time away from both day edges, so day-based bounds cannot tip it into a
     * neighbouring day.
     */
    private val today = MyDateUtils.getDayBegin(System.currentTimeMillis()) + 12 * 3600000L

    @Before
    fun setUp() = TestSupport.startProcess()

    private fun openChart() {
        activity = FlowKit.launchMain()
        // The chart opens the way the menu does, by firing the toolbar item's action.
        activity.findViewById<Toolbar>(R.id.indexToolBar).menu.performIdentifierAction(R.id.toolbarChart, 0)
        TestSupport.settle()
    }

    private fun chooseType(text: String) {
        val spinner = activity.findViewById<MaterialSpinner>(R.id.materialSpinnerChartType)
        spinner.expand()
        val list = spinner.listView
        // Picks the row whose text equals the label. first throws if none matches, which fails the
        // test at this point.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list, i, list.adapter.getItemId(i))
        TestSupport.settle()
    }

    private fun check(radio: Int) {
        activity.findViewById<RadioButton>(radio).performClick()
        TestSupport.settle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The line chart's y values in order, one per point, so a week gives seven.
     */
    private fun line() = activity.findViewById<LineChart>(R.id.lineChartView).data.dataSets[0].entries.map { it.y }

    /**
     * Null when the pie has no data, which is what the empty-income case checks.
     */
    private fun pie() = activity.findViewById<PieChart>(R.id.pieChartView).data?.dataSets?.get(0)?.entries?.map { it.label to it.y }

    private fun assertPie(expected: List<Pair<String, Float>>) {
        val actual = pie()!!
        assertEquals(expected.map { it.first }, actual.map { it.first })
        // Labels are compared exactly. Values use a 0.001 tolerance because the pie stores floats.
        expected.zip(actual).forEach { assertEquals(it.first.second, it.second.second, 0.001f) }
    }

    /** The kind list's rows as the user sees them: name and sum. */
    private fun rows(): List<Pair<String, String>> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewConsumeKind)
        // A fixed 1080 width and an unbounded height let every row be laid out as a child.
        // childCount then covers the whole list, not only what fits on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.textViewKindName).text.toString() to it.findViewById<TextView>(R.id.textViewKindSum).text.toString()
        }
    }

    private fun assertScreen(total: String, average: String, points: Int, pie: List<Pair<String, Float>>) {
        assertEquals(total, text(R.id.textViewTotalSum))
        assertEquals(average, text(R.id.textViewAveSum))
        assertEquals(points, line().size)
        // The line and the pie cover the same items, so their totals must agree.
        assertEquals(pie.sumOf { it.second.toDouble() }, line().sumOf { it.toDouble() }, 0.001)
        assertPie(pie)
        // Row sums show no trailing .0, so 20f is expected as "20" and 12.5f as "12.5".
        assertEquals(pie.map { it.first to it.second.toString().removeSuffix(".0") }, rows())
    }

    private fun daysIn(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.getActualMaximum(Calendar.DAY_OF_MONTH)

    /**
     * Total over days, two places, half-up, trailing zeros dropped. For example, 120 over 29 days
     * gives "4.14".
     */
    private fun average(total: Int, days: Int) = BigDecimal(total).divide(BigDecimal(days), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    @Test
    fun chartsShowWeekMonthYearAndPickedMonthOfEachType() {
        val cal = Calendar.getInstance().apply { timeInMillis = today }
        // A day of this month outside this week, and a Wednesday mid-month in another month of this year.
        val monthDay = if (MyDateUtils.getMonthBegin(today) < MyDateUtils.getENWeekBegin(today)) MyDateUtils.getMonthBegin(today) + 12 * 3600000L
        else MyDateUtils.getMonthEnd(today) - 12 * 3600000L
        // Day 10 of January, or of February when today is in January, moved forward to a
        // Wednesday. It stays mid-month, mid-week and in this year.
        val other = Calendar.getInstance().apply {
            timeInMillis = today
            set(Calendar.DAY_OF_MONTH, 10)
            set(Calendar.MONTH, if (cal[Calendar.MONTH] == 0) 1 else 0)
            while (get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) add(Calendar.DAY_OF_MONTH, 1)
        }
        // Week cost is 12.5 + 30 = 42.5 and week income is 100. Month income is 100 + 20 = 120.
        // Year income is 120 + 200 = 320, with Wage at 300. The other month holds cost 40 and
        // income 200.
        FlowKit.store(
            Item(today, 0, "12.5", 1), Item(today, 0, "30", 4), Item(today, 1, "100", 1),
            Item(monthDay, 0, "7", 1), Item(monthDay, 1, "20", 2),
            Item(other.timeInMillis, 0, "40", 5), Item(other.timeInMillis, 1, "200", 1)
        )
        openChart()

        // 42.5 over 7 days is 6.07 at two places, and 100 over 7 is 14.29.
        assertScreen("Cost this week: 42.5", "Daily average: 6.07", 7, listOf("Traffic" to 30f, "Food" to 12.5f))
        // Calendar numbers Sunday as 1, so subtracting 1 gives today's index in a Sunday-first
        // week.
        assertEquals(42.5f, line()[cal[Calendar.DAY_OF_WEEK] - 1])

        chooseType("INCOME")
        assertScreen("Income this week: 100", "Daily average: 14.29", 7, listOf("Wage" to 100f))

        check(R.id.radioButtonMonth)
        val days = daysIn(today)
        assertScreen("Income this month: 120", "Daily average: " + average(120, days),
            days, listOf("Wage" to 100f, "Tips" to 20f))

        check(R.id.radioButtonYear)
        // 320 over 12 months is 26.67.
        assertScreen("Income this year: 320", "Monthly average: 26.67", 12, listOf("Wage" to 300f, "Tips" to 20f))
        // Calendar months are 0-based, matching the index of the 12 year points.
        assertEquals(200f, line()[other[Calendar.MONTH]])

        // Month checked, then a date of the other month picked as the picker does (its selection is UTC midnight).
        check(R.id.radioButtonMonth)
        activity.findViewById<Button>(R.id.btnChartChooseDate).performClick()
        TestSupport.settle()
        @Suppress("UNCHECKED_CAST")
        val picker = activity.supportFragmentManager.findFragmentByTag("111") as MaterialDatePicker<Long>
        @Suppress("UNCHECKED_CAST")
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker) as DateSelector<Long>
        selector.select(Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(other[Calendar.YEAR], other[Calendar.MONTH], other[Calendar.DAY_OF_MONTH])
        }.timeInMillis)
        picker.requireView().findViewById<Button>(com.google.android.material.R.id.confirm_button).performClick()
        TestSupport.settle()
        // The point count equals the picked month's length, which shows the month bounds moved
        // there.
        assertEquals(daysIn(other.timeInMillis), line().size)
        assertEquals("Income this month: 200", text(R.id.textViewTotalSum))
        assertPie(listOf("Wage" to 200f))

        chooseType("COST")
        // After switching back to cost, the picked month stays in effect, so only its 40 counts.
        assertScreen("Cost this month: 40", "Daily average: " + average(40, daysIn(other.timeInMillis)),
            daysIn(other.timeInMillis), listOf("Sports" to 40f))

        // The picked date moved the week too.
        check(R.id.radioButtonWeek)
        // 40 over 7 days is 5.71. The week is the one around the picked Wednesday.
        assertScreen("Cost this week: 40", "Daily average: 5.71", 7, listOf("Sports" to 40f))
    }

    @Test
    fun kindSumsRoundEachAmountDropZeroKindsAndSortDescending() {
        // Each amount is rounded before summing. 12.345 becomes 12.35 and 0.005 becomes 0.01,
        // giving 12.36, where summing first would give 12.35. 0.004 rounds to 0, so that kind
        // drops out.
        FlowKit.store(
            Item(today, 0, "12.345", 1), Item(today, 0, "0.005", 1), Item(today, 0, "0.004", 4),
            Item(today, 0, "20", 2), Item(today, 0, "5", 3)
        )
        openChart()
        assertPie(listOf("Snacks" to 20f, "Food" to 12.36f, "Fruit" to 5f))
        assertEquals(listOf("Snacks" to "20", "Food" to "12.36", "Fruit" to "5"), rows())

        // No income in the period: the pie is cleared and the list emptied.
        chooseType("INCOME")
        assertNull(pie())
        assertEquals(emptyList<Pair<String, String>>(), rows())
    }
}
