package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * Same as the week reload, but passes 5 where that passes 7.
 */
suspend fun ChartFragment.reloadMonthItemsFlag1(monthBegin: LongRef, monthEnd: LongRef) {
    getItemListType(monthBegin.element, monthEnd.element, 5, 1)
    getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element,  1)
}
