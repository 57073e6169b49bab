package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * The type query needs only currentTime; the kind query uses yearBegin..yearEnd.
 */
suspend fun ChartFragment.reloadYearItemsFlag1(
    currentTime: LongRef,
    yearBegin: LongRef,
    yearEnd: LongRef
) {
    getYearItemsByType(currentTime.element, 1)
    getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 1)
}
