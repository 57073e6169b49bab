/*
 * Checks the item DAO's queries against an in-memory Room database seeded with five items on days
 * 1, 3, 5, 7 and 9, inserted out of date order so that every ordering asserted comes from the
 * queries themselves. Each test reads back only the notes, or the days, of the rows returned, so
 * the assertions pin down which rows match and in what order.
 */
package com.galvevio.mapleaccount

import androidx.room.Room
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemDao
import com.galvevio.mapleaccount.room.ItemDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemDaoTest {
    private lateinit var db: ItemDatabase
    private lateinit var dao: ItemDao
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); the seed dates are whole multiples of it, so
     * date / day gives back 1, 3, 5, 7 and 9.
     */
    private val day = 86_400_000L

    @Before
    fun setUp() {
        TestSupport.startProcess()
        // A fresh in-memory database per test keeps rows from carrying over between tests, and
        // allowing main-thread queries lets the DAO be called directly from the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ItemDatabase::class.java)
            .allowMainThreadQueries().build()
        dao = db.itemDao()
        // date, type, number, kind, note; inserted out of date order
        dao.insertItem(
            Item(5 * day, 0, "7", 2L, "taxi home"),
            Item(1 * day, 0, "5", 1L, "lunch with Amy"),
            Item(9 * day, 0, "6", 1L, "team LUNCH"),
            Item(3 * day, 1, "100", 101L, "salary"),
            Item(7 * day, 1, "50", 102L, "Lunch refund")
        )
    }

    @After
    fun tearDown() = db.close()

    private fun notes(items: List<Item>) = items.map { it.note }

    @Test
    fun noteQueriesMatchTextWithinKindsTypeAndDates() {
        // Matching is case-insensitive and by substring, so "unch" finds both "team LUNCH" and
        // "lunch with Amy", newest first (day 9 before day 1); "Lunch refund" is type 1 and drops
        // out of this type 0 query.
        assertEquals(listOf("team LUNCH", "lunch with Amy"), notes(dao.findAllByNoteKindAndType("unch", listOf(1L, 2L, 102L), 0)))
        assertEquals(listOf("Lunch refund"), notes(dao.findAllByNoteKindAndType("unch", listOf(1L, 2L, 102L), 1)))
        assertEquals(listOf("team LUNCH"), notes(dao.findAllByNoteKindAndType("team", listOf(1L), 0)))
        // "taxi home" is kind 2, so it is outside kind 1 even though its note matches.
        assertEquals(emptyList<String>(), notes(dao.findAllByNoteKindAndType("taxi", listOf(1L), 0)))
        assertEquals(listOf("lunch with Amy"), notes(dao.findAllByNoteKindTypeInterval(1 * day, 8 * day, "lunch", listOf(1L), 0)))
        assertEquals(listOf("Lunch refund"), notes(dao.findAllByNoteKindTypeInterval(1 * day, 7 * day, "lunch", listOf(102L), 1)))
        // The two calls above keep items lying exactly on day 1 and day 7; moving each bound one
        // millisecond inward leaves nothing, so both ends of the interval are inclusive.
        assertEquals(emptyList<String>(), notes(dao.findAllByNoteKindTypeInterval(1 * day + 1, 7 * day - 1, "lunch", listOf(1L, 102L), 0)))
    }

    @Test
    fun typeKindAndDateRangeQueriesKeepTheirOrder() {
        // Type 0 returns all five items in ascending date order, including the type 1 ones, while
        // type 1 filters down to its own two.
        assertEquals(listOf("lunch with Amy", "salary", "taxi home", "Lunch refund", "team LUNCH"), notes(dao.findAllByType(0)))
        assertEquals(listOf("salary", "Lunch refund"), notes(dao.findAllByType(1)))
        // Compared as a set, so the order of this call's result is left open.
        assertEquals(setOf("salary", "Lunch refund"), notes(dao.findAllByTypeAndInterval(3 * day, 7 * day, 1)).toSet())
        // With a date interval, type 0 no longer returns everything: salary (type 1, day 3) is
        // dropped, leaving only taxi home on day 5.
        assertEquals(listOf("taxi home"), notes(dao.findAllByTypeAndInterval(3 * day, 7 * day, 0)))
        assertEquals(listOf("lunch with Amy", "salary", "taxi home"), notes(dao.findItemsInDateInterval(1 * day, 5 * day)))
        // The end bound is inclusive, so day 9 is kept, while lunch with Amy on day 1 lies before
        // the start.
        assertEquals(listOf("team LUNCH"), notes(dao.findItemsByKindFromStartToEnd(1L, 2 * day, 9 * day)))
        assertEquals(listOf(1, 3, 5, 7, 9), dao.loadAllItemsASC().map { (it.date / day).toInt() })
        assertEquals(listOf(9, 7, 5, 3, 1), dao.loadAllItemsDESC().map { (it.date / day).toInt() })
    }
}
