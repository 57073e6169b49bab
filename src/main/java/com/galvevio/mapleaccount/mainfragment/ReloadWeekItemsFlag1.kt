package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * Both queries use flag 1 and the same weekBegin..weekEnd range.
 */
suspend fun ChartFragment.reloadWeekItemsFlag1(weekBegin: LongRef, weekEnd: LongRef) {
    getItemListType(weekBegin.element, weekEnd.element, 7, 1)
    getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element,  1)
}
