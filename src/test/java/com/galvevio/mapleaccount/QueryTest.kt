/*
 * Drives the query page of MainActivity under Robolectric against four rows seeded in setUp: two
 * from now and two from 40 days back, one of them income. Each test goes through query(), which
 * sets the note field, the all-dates and by-type boxes and the income switch, presses the query
 * button and lets the looper settle. The test then reads note, sum and amount texts straight from
 * the RecyclerView's attached children. setUp must reset the process before seeding, so the rows
 * go into a new database instance that the launched activity then reads.
 */
package com.galvevio.mapleaccount

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvevio.mapleaccount.room.Item
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueryTest {
    private val now = System.currentTimeMillis()
    /**
     * 40 days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, which is past Int's
     * 2,147,483,647, so the 40L keeps the product a Long. Rows stamped with it fall outside
     * today's range but inside all dates.
     */
    private val old = now - 40L * 24 * 3600 * 1000
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.startProcess()
        FlowKit.dao {
            it.insertItem(
                Item(now, 0, "12.5", 1, "Food at market"),
                Item(now - 1000, 0, "3", 4, "Food truck bus"),
                Item(old, 1, "3000", 1, "Wage March"),
                Item(old, 0, "8", 1, "Food old"),
            )
        }
        // Opens the query page the way a user does, through the drawer menu item, then settles so
        // the fragment's views exist before the first query.
        activity = FlowKit.launchMain()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.queryFragment, 0)
        TestSupport.settle()
    }

    @Test
    fun queryByNoteAndKindWithinTodayThenOverAllDates() {
        // allDates stays false, so the range is today only and both 40-day-old rows are out before
        // the note filter applies.
        query(note = "Food")
        // The note must contain the text and the kind's title must be in the text: the Traffic row is left out.
        assertEquals(listOf("Food at market"), notes())
        // rowText takes the first attached row that has a cost title. The only match today costs
        // 12.5, so the day's sum is 12.5.
        assertEquals("Cost: 12.5", rowText(R.id.txt_item_list_title_cost))
        // All dates brings back the old Food row, listed after today's, but not the row that the
        // kind rule left out.
        query(note = "Food", allDates = true)
        assertEquals(listOf("Food at market", "Food old"), notes())
    }

    @Test
    fun queryByType() {
        // Only the one income row exists, 40 days back, so allDates must be true for it to appear.
        // Its amount is shown with a leading plus.
        query(byType = true, income = true, allDates = true)
        assertEquals(listOf("Wage March"), notes())
        assertEquals("+3000", rowText(R.id.txt_item_list_num))
        // allDates falls back to false here, so the old cost row stays out. Both of today's cost
        // rows remain because there is no note filter, and their sum is 12.5 + 3 = 15.5.
        query(byType = true, income = false)
        assertEquals(listOf("Food at market", "Food truck bus"), notes())
        assertEquals("Cost: 15.5", rowText(R.id.txt_item_list_title_cost))
        // The note and type filters combine, and a row must pass both.
        query(note = "Wage", byType = true, income = true, allDates = true)
        assertEquals(listOf("Wage March"), notes())
    }

    @Test
    fun deleteFromTheResultsAndUndo() {
        query(allDates = true)
        // The row is found on screen by its note. Its id is read separately from the DAO so the
        // database can be checked after the delete and after the undo.
        val row = rows().first { it.findViewById<TextView>(R.id.txt_item_list_note)?.text == "Wage March" }
        val id = FlowKit.dao { d -> d.loadAllItemsASC().first { it.note == "Wage March" }.id }
        row.findViewById<View>(R.id.contentDelete).performClick()
        TestSupport.settle()
        assertNull(FlowKit.dao { it.findItemById(id) })
        assertEquals("Item deleted", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        // The snackbar's action is the undo, and the check after it expects the same id back, not
        // just an equal row.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        TestSupport.settle()
        assertNotNull(FlowKit.dao { it.findItemById(id) })
    }

    @Test
    fun aDayWithBothSumsShowsItsIncomeAfterACostOnlyQuery() {
        // Adds an income of 20 today, so today now has costs of 12.5 + 3 = 15.5 and an income of
        // 20.
        FlowKit.store(Item(now, 1, "20", 1, "Wage today"))
        // A cost-only query renders first, so the all-kinds query that follows draws over it. The
        // first row, today's, must then show its income title visible as "Income: 20".
        query(byType = true, income = false)
        query()
        val income = rows().first().findViewById<TextView>(R.id.txt_item_list_title_income)
        assertEquals(View.VISIBLE, income.visibility)
        assertEquals("Income: 20", income.text.toString())
    }

    @Test
    fun pickedDayIsQueriedAndShownInAZoneBehindUtc() {
        // The JVM-wide default zone is saved here and restored in finally, because leaving it
        // changed would shift every later test's notion of today.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // Read after the zone change, so today is the date in the zone behind UTC.
            val today = LocalDate.now()
            // The picker selects UTC midnight of today. Read in a zone five or four hours behind
            // UTC, that instant is 19:00 or 20:00 of the previous day, so the button text and the
            // query range show whether the app reads the selection in UTC.
            pick(R.id.btnDateStart, "StartDate", today)
            pick(R.id.btnDateEnd, "EndDate", today)
            // LocalDate.toString gives the ISO form, for example 2024-03-05.
            assertEquals(today.toString(), activity.findViewById<Button>(R.id.btnDateStart).text.toString())
            query()
            // With start and end both today and no note, exactly the two rows stamped now and now
            // - 1000 ms come back.
            assertEquals(listOf("Food at market", "Food truck bus"), notes())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Picks a day as the picker does: its selection is that day's UTC midnight. */
    @Suppress("UNCHECKED_CAST")
    private fun pick(button: Int, tag: String, day: LocalDate) {
        activity.findViewById<View>(button).performClick()
        TestSupport.settle()
        // The tag must equal the one the app uses when it shows the picker, or findFragmentByTag
        // gives null and the cast fails.
        val picker = activity.supportFragmentManager.findFragmentByTag(tag) as MaterialDatePicker<Long>
        (MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker) as DateSelector<Long>)
            .select(day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
        // The confirm button delivers the selection to the app's positive-button listener, so the
        // button text and the range are set as after a real pick.
        picker.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        TestSupport.settle()
    }

    /**
     * Every call sets all four controls, so nothing left from an earlier query carries over. The
     * defaults mean an empty note, today only and any kind, and income only matters when byType is
     * true.
     */
    private fun query(note: String = "", allDates: Boolean = false, byType: Boolean = false, income: Boolean = false) {
        activity.findViewById<EditText>(R.id.editNote).setText(note)
        activity.findViewById<CheckBox>(R.id.checkAllDate).isChecked = allDates
        activity.findViewById<CheckBox>(R.id.checkTypeQuery).isChecked = byType
        activity.findViewById<SwitchMaterial>(R.id.switchTypeQuery).isChecked = income
        activity.findViewById<View>(R.id.btnQuery).performClick()
        TestSupport.settle()
    }

    private fun rows(): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewQuery)
        // Only the children the RecyclerView has laid out are returned, so a row scrolled out of
        // view would be missing.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Children without a note view are skipped rather than failing.
     */
    private fun notes() = rows().mapNotNull { it.findViewById<TextView>(R.id.txt_item_list_note)?.text?.toString() }

    /**
     * firstNotNullOf throws NoSuchElementException when no attached row has a view with that id.
     */
    private fun rowText(id: Int) = rows().firstNotNullOf { it.findViewById<TextView>(id)?.text?.toString() }
}
