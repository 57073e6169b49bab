/*
 * Turns a list of items into rows for a day-grouped list. funAddHeadForList inserts a header row
 * (isTop 1) before each run of items that share the same formatted day. funCalculateSum then
 * copies those rows and fills each header with the cost and income totals of the rows under it, so
 * it relies on that header-first order. Items of the same day are grouped only when they are
 * adjacent, so the input needs to be ordered by date.
 */
package com.galvevio.mapleaccount.util

import com.galvevio.mapleaccount.entity.ItemWithTop
import com.galvevio.mapleaccount.entity.ItemWithTopSum
import com.galvevio.mapleaccount.room.Item

import java.math.BigDecimal

object DataDealUtils {
    fun funAddHeadForList(list: List<Item>): ArrayList<ItemWithTop> {
        val arrayList = ArrayList<ItemWithTop>()
        // For example, days A, A, B give header A, A1, A2, header B, B1, where each header is a
        // copy of its day's first item.
        list.forEachIndexed { index, item ->
            val yyyymmdd = MyDateUtils.longToFormatYYYYMMDD(item.date)
            if (index == 0) {
                arrayList.add(funAddItemToNewItem(item, 1))
                arrayList.add(funAddItemToNewItem(item, 0))
            }
            if (index > 0) {
                if (MyDateUtils.longToFormatYYYYMMDD(list[index - 1].date) == yyyymmdd) {
                    arrayList.add(funAddItemToNewItem(item, 0))
                } else {
                    arrayList.add(funAddItemToNewItem(item, 1))
                    arrayList.add(funAddItemToNewItem(item, 0))
                }
            }
        }

        return arrayList
    }
    private fun funAddItemToNewItem(item: Item, top:Int):ItemWithTop{
        return ItemWithTop(
            id = item.id,
            date = item.date ,
            type = item.type ,
            number = item.number ,
            kind = item.kind ,
            note = item.note ,
            flag = item.flag ,
            isTop = top
        )
    }
    fun funCalculateSum(list: ArrayList<ItemWithTop>) : ArrayList<ItemWithTopSum>{
        val arrayList = ArrayList<ItemWithTopSum>()
        var position = 0
        for (i in list.indices) {
            arrayList.add(
                ItemWithTopSum(
                    id = list[i].id,
                    date = list[i].date,
                    type = list[i].type,
                    number = list[i].number,
                    kind = list[i].kind,
                    note = list[i].note,
                    flag = list[i].flag,
                    isTop = list[i].isTop
                )
            )
            // A header starts a new group: its index becomes the accumulator and both of its
            // totals reset to "0".
            if (arrayList[i].isTop == 1) {
                position = i
                arrayList[i].costSum = "0"
                arrayList[i].incomeSum = "0"
            }
            // Skips the header row itself. A type 0 row adds to costSum and any other type adds to
            // incomeSum, each rounded half-up to 2 places, so 3.5 and 2 give "5.50".
            if(position != i){
                if (arrayList[i].type == 0){
                    arrayList[position].costSum = BigDecimal(arrayList[position].costSum).setScale(2, BigDecimal.ROUND_HALF_UP).add(BigDecimal(arrayList[i].number).setScale(2, BigDecimal.ROUND_HALF_UP)).toString()
                }else{
                    arrayList[position].incomeSum = BigDecimal(arrayList[position].incomeSum).setScale(2, BigDecimal.ROUND_HALF_UP).add(BigDecimal(arrayList[i].number).setScale(2, BigDecimal.ROUND_HALF_UP)).toString()
                }
            }
        }
        return arrayList
    }
}
