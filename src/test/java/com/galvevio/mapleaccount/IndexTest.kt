/*
 * Checks the main index list and its summary numbers on a 400 by 1200 dp screen; rows reads only
 * the list's attached children. rows flattens each child into its visible texts, and header builds
 * an expected day header, month/day followed by the day's sums. The tests cover the four summary
 * ranges, the sums after a range change, a swipe refresh during recreation, and deletion with or
 * without confirmation, undo and a repeated tap.
 */
package com.galvevio.mapleaccount

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class IndexTest {
    @Before
    fun setUp() {
        TestSupport.startProcess()
        FlowKit.prefs.edit().putBoolean("isOpenFirstOpenApp", false).commit()
    }

    /** The index list's shown rows, each as its visible texts. */
    private fun rows(activity: MainActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_main)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { FlowKit.shownTexts(if (it.id == R.id.swipeItemMenu) (it as ViewGroup).getChildAt(0) else it) }
    }

    /**
     * For example, the 5th of March with "Cost: 10.5|Income: 100" gives ["3/5", "Cost: 10.5",
     * "Income: 100"].
     */
    private fun header(day: LocalDate, sums: String) = listOf("${day.monthValue}/${day.dayOfMonth}") + sums.split("|")

    @Test
    fun eachRangeShowsItsIncomeCostSurplusAndDayHeaders() {
        val today = LocalDate.now()
        // Weeks start on Sunday, so the Saturday before weekStart is outside the week range but
        // may share today's month or year.
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
        val lastSaturday = weekStart.minusDays(1)
        // Mid-June of last year falls only in the total range.
        val lastYear = LocalDate.of(today.year - 1, 6, 15)
        FlowKit.store(
            Item(FlowKit.millis(lastYear), 1, "1000", 1, "bonus"),
            Item(FlowKit.millis(today, 10), 0, "10.5", 1, "lunch"),
            Item(FlowKit.millis(lastSaturday), 0, "20", 4, "bus"),
            Item(FlowKit.millis(today, 11), 1, "100", 1, "pay")
        )
        val todayRows = listOf(header(today, "Cost: 10.5|Income: 100"), listOf("Wage", "pay", "+100"), listOf("Food", "lunch", "-10.5"))
        val saturdayRows = listOf(header(lastSaturday, "Cost: 20"), listOf("Traffic", "bus", "-20"))
        val lastYearRows = listOf(header(lastYear, "Income: 1000"), listOf("Wage", "bonus", "+1000"))

        val names = listOf("week", "month", "year", "total")
        val words = listOf(
            listOf(R.string.index_week_income, R.string.index_week_cost, R.string.index_week_surplus),
            listOf(R.string.index_month_income, R.string.index_month_cost, R.string.index_month_surplus),
            listOf(R.string.index_year_income, R.string.index_year_cost, R.string.index_year_surplus),
            listOf(R.string.index_total_income, R.string.index_total_cost, R.string.index_total_surplus)
        )
        for ((range, name) in names.withIndex()) {
            FlowKit.prefs.edit().putInt("indexDataRange", range).commit()
            // Last Saturday is never in the week, in the month or year only if it shares them with
            // today, and always in the total.
            val saturdayIn = when (range) {
                0 -> false
                1 -> lastSaturday.month == today.month
                2 -> lastSaturday.year == today.year
                else -> true
            }
            // For example, in the total range cost is 10.5 + 20 = 30.5 and income is 100 + 1000 =
            // 1100, so the surplus is 1069.5.
            val cost = if (saturdayIn) "30.5" else "10.5"
            val income = if (range == 3) "1100" else "100"
            // BigDecimal keeps the decimals exact and toPlainString writes no exponent, matching
            // how the sums are shown.
            val surplus = BigDecimal(income).subtract(BigDecimal(cost)).toPlainString()
            // A fresh launch per range reads the preference just written.
            val activity = FlowKit.launchMain()
            val screen = activity.window.decorView
            val titles = listOf(R.id.txtIncomeTitle, R.id.txtCostTitle, R.id.txtSuplusTitle).map { FlowKit.text(screen, it) }
            assertEquals(words[range].map { activity.getString(it) }, titles)
            assertEquals(listOf(income, cost, surplus), listOf(R.id.txtIncomeNum, R.id.txtCostNum, R.id.txtSurplusNum).map { FlowKit.text(screen, it) })
            // Newest day first, and within today the 11:00 pay comes above the 10:00 lunch.
            val expected = todayRows + (if (saturdayIn) saturdayRows else emptyList()) + (if (range == 3) lastYearRows else emptyList())
            // The list's last child is left out of the comparison.
            assertEquals(name, expected, rows(activity).dropLast(1))
        }
    }

    @Test
    fun afterARangeChangeTheSumsFollowOnlyTheNewRange() {
        FlowKit.prefs.edit().putInt("indexDataRange", 3).commit()
        // Many earlier rows, so that the all-time query, still observed by the bug, answers after the week's.
        FlowKit.store(*Array(400) { Item(FlowKit.millis(LocalDate.now().minusDays(10)), 0, "0.25", 1, "bus") })
        val activity = FlowKit.launchMain()
        ViewModelProvider(activity).get(MainViewModel::class.java).setWeek()
        TestSupport.settle()
        // Each new 1 must raise the week's cost by exactly one, with the surplus its negative,
        // since the week has no income.
        for (sum in listOf("1", "2", "3")) {
            FlowKit.store(Item(FlowKit.millis(LocalDate.now()), 0, "1", 1, "tea"))
            TestSupport.settle()
            assertEquals(listOf(sum, "-$sum"), listOf(R.id.txtCostNum, R.id.txtSurplusNum).map { FlowKit.text(activity.window.decorView, it) })
        }
    }

    @Test
    fun rotatingWithinTheSecondAfterASwipeRefreshDoesNotCrash() {
        val activity = FlowKit.launchMain()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_main)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Recreated at once after the refresh; no toast may come from the old activity.
        activity.recreate()
        TestSupport.settle()
        assertNull(ShadowToast.getLatestToast())
    }

    private fun deleteButton(activity: MainActivity): View =
        activity.findViewById<RecyclerView>(R.id.recycler_main).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById(R.id.contentDelete)

    private fun snackbarAction(activity: MainActivity): TextView {
        assertTrue(activity.getString(R.string.string_have_delete_a_item) in FlowKit.shownTexts(activity.window.decorView))
        return activity.findViewById(com.google.android.material.R.id.snackbar_action)
    }

    @Test
    fun deleteWithConfirmationCancelsOrDeletesAndUndoRestores() {
        val entry = Item(FlowKit.millis(LocalDate.now()), 0, "7", 1, "tea")
        FlowKit.store(entry)
        val activity = FlowKit.launchMain()

        deleteButton(activity).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.are_you_sure_to_delete_this_item), org.robolectric.Shadows.shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.settle()
        assertEquals(activity.getString(R.string.string_have_cancel), ShadowToast.getTextOfLatestToast())
        assertEquals(1, FlowKit.stored().size)

        deleteButton(activity).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.settle()
        assertTrue(FlowKit.stored().isEmpty())
        // With the entry gone the sums read 0, with no decimals.
        assertEquals(listOf("0", "0"), listOf(R.id.txtCostNum, R.id.txtIncomeNum).map { FlowKit.text(activity.window.decorView, it) })

        snackbarAction(activity).performClick()
        TestSupport.settle()
        assertEquals(listOf(entry), FlowKit.stored())
        // Row 1 is again the restored entry, under its day header.
        assertEquals(listOf("Food", "tea", "-7"), rows(activity)[1])
    }

    @Test
    fun deleteWithoutConfirmationRemovesTheRowAtOnce() {
        // With isOpenSaveDelete false, the delete button removes the item without a dialog.
        FlowKit.prefs.edit().putBoolean("isOpenSaveDelete", false).commit()
        FlowKit.store(Item(FlowKit.millis(LocalDate.now()), 1, "50", 2, "tip"))
        val activity = FlowKit.launchMain()
        deleteButton(activity).performClick()
        TestSupport.settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(FlowKit.stored().isEmpty())
        assertEquals(1, rows(activity).size)
        snackbarAction(activity)
    }

    @Test
    fun aSecondTapOnARowAlreadyRemovedIsIgnored() {
        FlowKit.prefs.edit().putBoolean("isOpenSaveDelete", false).commit()
        FlowKit.store(Item(FlowKit.millis(LocalDate.now()), 1, "50", 2, "tip"))
        val activity = FlowKit.launchMain()
        // The same button view is tapped twice, so the second tap reaches the holder of a row
        // already removed.
        val delete = deleteButton(activity)
        repeat(2) {
            delete.performClick()
            TestSupport.settle()
        }
        // The second tap changes nothing and raises no error; the store stays empty.
        assertTrue(FlowKit.stored().isEmpty())
    }
}
