/*
 * Gives the UI access to stored items through a repository built lazily over a Room database,
 * first touched during construction. allList forwards one LiveData source at a time, starting with
 * the repository's live list of all items. Writes and the id lookup run on Dispatchers.IO in
 * viewModelScope, and callback variants pass their result to the main thread through a new
 * MainScope. Methods returning a plain List call the repository directly and block the calling
 * thread.
 */
package com.galvevio.mapleaccount.room

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ItemViewModel(application: Application) : AndroidViewModel(application) {

    // Follows only the LiveData last handed to setAllList.
    val allList = MediatorLiveData<List<Item>>()
    /**
     * Kept so setAllList can detach the previous source; it is null only before the first call.
     */
    private var allListSource: LiveData<List<Item>>? = null

    /**
     * Handed to getDatabase; with SupervisorJob, a failed child coroutine does not cancel the
     * others in this scope.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())

    /**
     * Created on first access, which happens when init reads itemRepository.
     */
    private val itemDatabase by lazy {
        ItemDatabase.getDatabase(application, applicationScope)
    }

    private val itemRepository by lazy {
        ItemRepository(itemDatabase.itemDao())
    }


    init {
        // Runs after the property initializers above, so allList already exists when the first
        // source is attached.
        setAllList(itemRepository.allItemFromDbLive)
    }

    fun setAllList(items: LiveData<List<Item>>) {
        // Dropping the old source stops two LiveData objects from both writing into allList.
        allListSource?.let { allList.removeSource(it) }
        allListSource = items
        // The forwarding observer only receives values while allList itself has active observers.
        allList.addSource(items) { allList.value = it }
    }

    // Insert items and pass their new row IDs to result on the main thread
    fun insert(vararg items: Item, result: (List<Long>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = itemRepository.insert(*items)
            MainScope().launch {
                result(ids)
            }
        }
    }

    /**
     * Fire-and-forget variant that returns the launched Job and discards the new row IDs.
     */
    fun insert(vararg items: Item) = viewModelScope.launch(Dispatchers.IO) {
        itemRepository.insert(*items)
    }

    fun update(vararg items: Item, result: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The count the repository reports for this update is what result receives.
            val updated = itemRepository.update(*items)
            MainScope().launch {
                result(updated)
            }
        }
    }

    fun update(vararg items: Item) = viewModelScope.launch(Dispatchers.IO) {
        itemRepository.update(*items)
    }

    fun delete(vararg items: Item, result: (Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val deleted = itemRepository.delete(*items)
            MainScope().launch {
                result(deleted)
            }
        }
    }

    fun delete(vararg items: Item) = viewModelScope.launch(Dispatchers.IO) {
        itemRepository.delete(*items)
    }

    /**
     * result runs on the main thread and may receive null, as its type allows.
     */
    fun findItemById(id: Long, result: (Item?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val foundItem = itemRepository.findItemById(id)
            MainScope().launch {
                result(foundItem)
            }
        }
    }

    /**
     * Returned straight from the repository; observers follow it directly, not through allList.
     */
    fun findItemsInDateIntervalLive(timeBegin: Long, timeEnd: Long): LiveData<List<Item>> {
        return itemRepository.findItemsInDateIntervalLive(timeBegin, timeEnd)
    }


    fun loadAllItemsDESCLive(): LiveData<List<Item>> {
        return itemRepository.loadAllItemsDESCLive()
    }

    fun loadAllItemsASC(): List<Item> {
        return itemRepository.loadAllItemsASC()
    }

    fun findItemsInDateInterval(timeBegin: Long, timeEnd: Long): List<Item> {
        return itemRepository.findItemsInDateInterval(timeBegin, timeEnd)
    }

    fun findItemsByKindFromStartToEnd(kindId: Long, timeBegin: Long, timeEnd: Long): List<Item> {
        return itemRepository.findItemsByKindFromStartToEnd(kindId , timeBegin, timeEnd)
    }


    fun findAllByType(type: Int): List<Item> {
        return itemRepository.findAllByType(type)
    }


    fun loadAllItemsDESC(): List<Item> {
        return itemRepository.loadAllItemsDESC()
    }

    fun findAllByTypeAndInterval(
        timeBegin: Long,
        timeEnd: Long,
        type: Int,
    ): List<Item> {
        return itemRepository.findAllByTypeAndInterval(timeBegin, timeEnd, type)
    }


    fun findAllByNoteKindAndType(
        note: String,
        kinds: MutableList<Long>,
        type: Int,
    ): List<Item> {
        return itemRepository.findAllByNoteKindAndType(note, kinds, type)
    }

    fun findAllByNoteKindTypeInterval(
        timeBegin: Long,
        timeEnd: Long,
        note: String,
        kinds: MutableList<Long>,
        type: Int,
    ): List<Item> {
        return itemRepository.findAllByNoteKindTypeInterval(timeBegin, timeEnd, note, kinds, type)
    }




}
