/*
 * Wraps ItemDao so callers reach item data through one object, and forwards every call unchanged
 * to the matching DAO query. Writes and the id lookup are suspend functions. The other reads
 * return either LiveData that Room refreshes on table changes, or a plain List fetched
 * synchronously.
 */
package com.galvevio.mapleaccount.room

import androidx.lifecycle.LiveData

class ItemRepository(private val itemDao: ItemDao) {

    /**
     * Built once when the repository is constructed; the same LiveData is shared by all observers
     * and holds every item, oldest first.
     */
    val allItemFromDbLive: LiveData<List<Item>> = itemDao.loadAllItems()

    // Observed LiveData will notify the observer when the data has changed.
    suspend fun insert(vararg item: Item) = itemDao.insertItem(*item)

    suspend fun update(vararg items: Item) = itemDao.updateItem(*items)

    suspend fun delete(vararg items: Item) = itemDao.deleteItem(*items)

    suspend fun findItemById(id: Long) = itemDao.findItemById(id)

    fun findItemsInDateIntervalLive(timeBegin: Long, timeEnd: Long) =
        itemDao.findItemsInDateIntervalLive(timeBegin, timeEnd)

    fun loadAllItemsDESCLive() = itemDao.loadAllItemsDESCLive()

    /**
     * The List-returning reads query on the calling thread, so they must be called off the main
     * thread.
     */
    fun loadAllItemsASC() = itemDao.loadAllItemsASC()

    fun findItemsInDateInterval(timeBegin: Long, timeEnd: Long) =
        itemDao.findItemsInDateInterval(timeBegin, timeEnd)

    fun findItemsByKindFromStartToEnd(kindId: Long, timeBegin: Long, timeEnd: Long) =
        itemDao.findItemsByKindFromStartToEnd(kindId, timeBegin, timeEnd)

    fun findAllByType(type: Int): List<Item> {
        return itemDao.findAllByType(type)
    }

    fun loadAllItemsDESC(): List<Item> {
        return itemDao.loadAllItemsDESC()
    }

    fun findAllByTypeAndInterval(timeBegin: Long, timeEnd: Long, type: Int): List<Item> {
        return itemDao.findAllByTypeAndInterval(timeBegin, timeEnd, type)
    }

    fun findAllByNoteKindAndType(note: String, kinds: List<Long>, type: Int): List<Item> {
        return itemDao.findAllByNoteKindAndType(note, kinds, type)
    }

    fun findAllByNoteKindTypeInterval(timeBegin: Long, timeEnd: Long, note: String, kinds: List<Long>, type: Int): List<Item> {
        return itemDao.findAllByNoteKindTypeInterval(timeBegin, timeEnd, note, kinds, type)
    }

}
