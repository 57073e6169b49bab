package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadWeekIncome(weekBegin: Long, weekEnd: Long) {
    // Both calls get kind 1 over the same week range.
    getItemListType(weekBegin, weekEnd, 7, 1)
    getItemsByKindFromStartToEnd(weekBegin, weekEnd, 1)
}
