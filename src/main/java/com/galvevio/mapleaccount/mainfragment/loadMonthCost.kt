package com.galvevio.mapleaccount.mainfragment

suspend fun ChartFragment.loadMonthCost(monthBegin: Long, monthEnd: Long) {
    // Both calls get kind 0 over the same month range.
    getItemListType(monthBegin, monthEnd, 5, 0)
    getItemsByKindFromStartToEnd(monthBegin, monthEnd, 0)
}
