package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * Flag 0 counterpart of reloadMonthItemsFlag1, with the same range bounds.
 */
suspend fun ChartFragment.reloadMonthItemsFlag0(monthBegin: LongRef, monthEnd: LongRef) {
    getItemListType(monthBegin.element, monthEnd.element, 5, 0)
    getItemsByKindFromStartToEnd(monthBegin.element, monthEnd.element, 0)
}
