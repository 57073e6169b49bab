/*
 * Declares the SQL that Room implements over the item table: batch inserts, updates and deletes of
 * entities, plus reads filtered by date range, kind, type and note text. List methods run their
 * query on the calling thread and return once, while LiveData methods are re-run by Room whenever
 * the item table changes, so observers get fresh rows. Most reads sort by m_date.
 */
package com.galvevio.mapleaccount.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ItemDao {
    @Insert
     fun insertItem(vararg items: Item): List<Long>

    @Update
     fun updateItem(vararg newItem: Item): Int

    @Delete
     fun deleteItem(vararg item: Item): Int

    @Query("delete from item where m_note=:note")
     fun deleteItemNoteEqual(note: String)

    @Query("select * from item where id=:id")
     fun findItemById(id: Long): Item

    /**
     * BETWEEN is inclusive at both ends, so an item dated exactly at start or end is returned.
     */
    @Query("select * from item where m_date between :start and :end and m_kind =:kind_id ORDER BY m_date")
     fun findItemsByKindFromStartToEnd(kind_id: Long, start: Long, end: Long): List<Item>

    @Query("select * from item where m_date between :start and :end ORDER BY m_date")
     fun findItemsInDateInterval(start: Long, end: Long): List<Item>

    /**
     * The note is wrapped as '%note%', so an empty note matches every row's note; kinds expands to
     * an IN list, and an empty list matches no row. Newest items come first.
     */
    @Query("select * from item WHERE m_note LIKE '%' || :note || '%'  and m_kind in (:kinds) and m_date between :start and :end ORDER BY m_date DESC")
     fun findAllByNoteKindDateInterval(start: Long, end: Long, note: String, kinds: List<Long>): List<Item>


    @Query("select * from item where m_date between :start and :end ORDER BY m_date")
     fun findItemsInDateIntervalLive(start: Long, end: Long): LiveData<List<Item>>

    /**
     * Matches types at or above the argument, not only equal ones; for example, 1 returns items of
     * type 1, 2 and higher.
     */
    @Query("select * from item where m_type>=:type ORDER BY m_date")
     fun findAllByType(type: Int): List<Item>

    @Query("select *  from item where m_note LIKE '%' || :note || '%'  and m_kind in (:kinds)  ORDER BY m_date")
     fun getAllItemsByNote(note: String, kinds: List<Long>): List<Item>

    @Query("SELECT * FROM item ORDER BY m_date ASC")
     fun loadAllItems(): LiveData<List<Item>>

    @Query("SELECT * FROM item ORDER BY m_date ASC")
     fun loadAllItemsASC(): List<Item>

    @Query("SELECT * FROM item ORDER BY m_date DESC")
     fun loadAllItemsDESC(): List<Item>

    @Query("SELECT * FROM item ORDER BY m_date DESC")
     fun loadAllItemsDESCLive(): LiveData<List<Item>>

    /**
     * No ORDER BY, so rows come back in whatever order SQLite scans them.
     */
    @Query("select * from item where m_date between :start and :end and m_type =:type")
     fun findAllByTypeAndInterval(start: Long, end: Long, type: Int): List<Item>

    @Query("select * from item WHERE m_note LIKE '%' || :note || '%'  and m_kind in (:kinds) and m_type =:type ORDER BY m_date DESC")
     fun findAllByNoteKindAndType(note: String, kinds: List<Long>, type: Int): List<Item>

    @Query("select * from item WHERE m_note LIKE '%' || :note || '%'  and m_kind in (:kinds) and m_date between :start and :end and m_type =:type")
     fun findAllByNoteKindTypeInterval(
        start: Long,
        end: Long,
        note: String,
        kinds: List<Long>,
        type: Int
    ): List<Item>
}
