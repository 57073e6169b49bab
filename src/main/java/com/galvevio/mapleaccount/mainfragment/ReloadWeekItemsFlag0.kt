package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * Flag 0 counterpart of reloadWeekItemsFlag1; both queries share one range.
 */
suspend fun ChartFragment.reloadWeekItemsFlag0(weekBegin: LongRef, weekEnd: LongRef) {
    getItemListType(weekBegin.element, weekEnd.element, 7, 0)
    getItemsByKindFromStartToEnd(weekBegin.element, weekEnd.element, 0)
}
