package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadWeekCost(weekBegin: Long, weekEnd: Long) {
    // Both calls get kind 0 over the same week range.
    getItemListType(weekBegin, weekEnd, 7, 0)
    getItemsByKindFromStartToEnd(weekBegin, weekEnd, 0)
}
