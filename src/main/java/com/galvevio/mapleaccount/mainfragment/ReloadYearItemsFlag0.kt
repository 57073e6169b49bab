package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref.LongRef

/**
 * Flag 0 counterpart of reloadYearItemsFlag1; currentTime drives only the type query.
 */
suspend fun ChartFragment.reloadYearItemsFlag0(
    currentTime: LongRef,
    yearBegin: LongRef,
    yearEnd: LongRef
) {
    getYearItemsByType(currentTime.element, 0)
    getItemsByKindFromStartToEnd(yearBegin.element, yearEnd.element, 0)
}
