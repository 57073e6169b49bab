/*
 * Exercises the entry editor through its own views: taps on the custom number keyboard, kind cells
 * on the tabbed cost and income pages, and a day chosen in the Material date picker, then reads
 * back the stored rows. press turns a key label into a touch at its cell and forces a draw so the
 * keyboard acts on it. chooseKind selects a tab and then a cell of that page's grid, and pickDay
 * finds the day among the picker's grids. Each test runs with the default zone west of UTC,
 * restored afterwards.
 */
package com.galvevio.mapleaccount

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galvevio.mapleaccount.myview.NumberKeyboard
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.util.MyApplication
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    /**
     * Captured when the test instance is built, before setUp replaces the process-wide default, so
     * tearDown can put it back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // The date picker answers in UTC days; a zone west of UTC shows whether the page turns them into local days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        TestSupport.startProcess()
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Key labels in the keyboard's row-major order, four per row; the index gives the cell, so "+"
     * at index 7 is row 1, column 3.
     */
    private val keys = listOf("1", "2", "3", "delete", "4", "5", "6", "+", "7", "8", "9", "-", "again", "0", ".", "finish")

    /** A tap on the key's cell; the keyboard applies it in its next drawing, as the screen's next frame would. */
    private fun press(keyboard: NumberKeyboard, key: String) {
        val index = keys.indexOf(key)
        // Centre of that cell, assuming four equal columns and rows: for index 7, x =
        // (2·3+1)·width/8, which is 7/8 of the width, and y = (2·1+1)·height/8, which is 3/8 of
        // the height.
        val x = (2 * (index % 4) + 1) * keyboard.width / 8f
        val y = (2 * (index / 4) + 1) * keyboard.height / 8f
        val time = SystemClock.uptimeMillis()
        keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0))
        keyboard.draw(Canvas(Bitmap.createBitmap(keyboard.width, keyboard.height, Bitmap.Config.ARGB_8888)))
        TestSupport.settle(3)
    }

    /**
     * One press per character, so only single-character labels, the digits and the point, can be
     * typed this way.
     */
    private fun type(keyboard: NumberKeyboard, amount: String) = amount.forEach { press(keyboard, it.toString()) }

    private fun chooseKind(activity: EditActivity, page: Int, position: Int) {
        activity.findViewById<TabLayout>(R.id.tablayout_edit).getTabAt(page)!!.select()
        TestSupport.settle(5)
        // ViewPager2's fragment adapter tags each page "f" plus its item id, by default the
        // position, so "f0" is the first page.
        val grid = activity.supportFragmentManager.findFragmentByTag("f$page")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerViewKindChoose)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestSupport.settle(3)
    }

    private fun pickDay(activity: EditActivity, day: LocalDate) {
        activity.findViewById<View>(R.id.btnEditDatePick).performClick()
        TestSupport.settle(5)
        @Suppress("UNCHECKED_CAST")
        val picker = activity.supportFragmentManager.findFragmentByTag("date") as MaterialDatePicker<Long>
        val dayMillis = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        fun grids(view: View): List<GridView> = when (view) {
            is GridView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { grids(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Takes the first grid holding an item equal to the day's millis; first throws if no shown
        // month contains the day.
        val grid = grids(picker.requireDialog().window!!.decorView)
            .first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == dayMillis } }
        // Clicks that item by its position, then the confirm button commits the selection to the
        // page.
        grid.performItemClick(null, (0 until grid.adapter.count).first { grid.adapter.getItem(it) == dayMillis }, 0)
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        TestSupport.settle(5)
    }

    private fun localDay(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()

    @Test
    fun addStoresACostWithAgainThenAnIncomeOnAPickedDay() {
        val activity = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        TestSupport.settle()
        val keyboard = activity.findViewById<NumberKeyboard>(R.id.keyboard_edit)
        val note = activity.findViewById<EditText>(R.id.edit_edit_note)

        chooseKind(activity, 0, 2)
        type(keyboard, "12.5")
        assertEquals("12.5", FlowKit.text(activity.window.decorView, R.id.txt_edit_number))
        note.setText("lunch")
        // "again" saves yet keeps the page open, resetting the amount to 0.0 and clearing the note
        // for the next entry.
        press(keyboard, "again")
        TestSupport.settle()
        assertEquals(activity.getString(R.string.edit_add_item_success), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals("0.0", FlowKit.text(activity.window.decorView, R.id.txt_edit_number))
        assertEquals("", note.text.toString())

        chooseKind(activity, 1, 1)
        val today = LocalDate.now()
        // A day of this month other than today, so saving today by mistake cannot pass: on the 1st
        // it takes the 2nd, otherwise the 1st.
        val picked = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        pickDay(activity, picked)
        // Month-day without padding, e.g. 3-1 for the first of March.
        assertEquals("${picked.monthValue}-${picked.dayOfMonth}", FlowKit.text(activity.window.decorView, R.id.btnEditDatePick))
        type(keyboard, "300")
        press(keyboard, "finish")
        TestSupport.settle()
        assertTrue(activity.isFinishing)

        val (cost, income) = FlowKit.stored()
        assertEquals(listOf(0, 1), listOf(cost.type, income.type))
        assertEquals(listOf("12.5", "300"), listOf(cost.number, income.number))
        assertEquals(listOf(MyApplication.listCost[2].id, MyApplication.listIncome[1].id), listOf(cost.kind, income.kind))
        assertEquals(listOf("lunch", ""), listOf(cost.note, income.note))
        // Both dates are read in the Sao Paulo zone, where a UTC midnight kept as is would read
        // 21:00 the previous day, so the income would fall a day early.
        assertEquals(listOf(today, picked), listOf(localDay(cost.date), localDay(income.date)))
    }

    @Test
    fun aZeroOrEmptyAmountIsRefusedWithItsToastAndNothingStored() {
        val activity = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        TestSupport.settle()
        val keyboard = activity.findViewById<NumberKeyboard>(R.id.keyboard_edit)
        type(keyboard, "0")
        press(keyboard, "finish")
        TestSupport.settle()
        assertEquals(activity.getString(R.string.edit_cost_number_is_zero_tip), ShadowToast.getTextOfLatestToast())

        activity.findViewById<ViewPager2>(R.id.viewpager_edit).currentItem = 1
        TestSupport.settle(5)
        // Removing the 0 typed on the cost page leaves an empty amount, which is refused here with
        // the income tip.
        press(keyboard, "delete")
        press(keyboard, "again")
        TestSupport.settle()
        assertEquals(activity.getString(R.string.edit_income_number_is_zero_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(FlowKit.stored().isEmpty())
    }

    @Test
    fun anIndexRowOpensEditActivityFilledInAndSavingUpdatesThatEntry() {
        FlowKit.prefs.edit().putBoolean("isOpenFirstOpenApp", false).commit()
        val day = LocalDate.now().withDayOfMonth(1)
        // single() returns the new row's id and asserts that exactly one id came back.
        val id = FlowKit.store(Item(FlowKit.millis(day, 9), 0, "12.5", MyApplication.listCost[2].id, "lunch")).single()
        val main = FlowKit.launchMain()
        // Position 1 is the entry itself; position 0 is its day's header row.
        main.findViewById<RecyclerView>(R.id.recycler_main).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.contentEdit).performClick()
        // The row's tap only starts an intent; the test takes it here and launches it by hand.
        val intent = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals(EditActivity::class.java.name, intent.component?.className)

        val edit = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        TestSupport.settle()
        val screen = edit.window.decorView
        assertEquals("lunch", FlowKit.text(screen, R.id.edit_edit_note))
        assertEquals("12.5", FlowKit.text(screen, R.id.txt_edit_number))
        assertEquals("${day.monthValue}-1", FlowKit.text(screen, R.id.btnEditDatePick))
        assertEquals(0, edit.findViewById<ViewPager2>(R.id.viewpager_edit).currentItem)
        val kindRow = edit.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
            .findViewById<RecyclerView>(R.id.recyclerViewKindChoose).findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(edit.getColor(R.color.colorAccent), kindRow.findViewById<TextView>(R.id.txt_item_kind).currentTextColor)

        val keyboard = edit.findViewById<NumberKeyboard>(R.id.keyboard_edit)
        // Delete drops the trailing 5 and 8 replaces it, giving 12.8.
        press(keyboard, "delete")
        press(keyboard, "8")
        edit.findViewById<EditText>(R.id.edit_edit_note).setText("dinner")
        press(keyboard, "finish")
        TestSupport.settle()
        assertEquals(edit.getString(R.string.edit_update_item_success), ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)
        val item = FlowKit.stored().single()
        // The same id and a single stored row show the entry was updated in place, not added
        // again.
        assertEquals(listOf(id, 0L, MyApplication.listCost[2].id), listOf(item.id, item.type.toLong(), item.kind))
        assertEquals(listOf("12.8", "dinner"), listOf(item.number, item.note))
        // The 9 o'clock time is kept, since no new day was picked.
        assertEquals(FlowKit.millis(day, 9), item.date)
    }
}
